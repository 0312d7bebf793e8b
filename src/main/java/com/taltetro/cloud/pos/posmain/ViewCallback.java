/*
 * Callback with three notifications: start, a message carrying an entry number string, and end.
 */
package com.taltetro.cloud.pos.posmain;

public interface ViewCallback {

    void onStart();

    void onMessage(String entryNum);

    void onEnd();
}
