/*
 * Callback that GrantHandler invokes once a grant request succeeds.
 */
package com.taltetro.cloud.pos.posmain;

public interface GrantListener {
    void onGranted();
}
