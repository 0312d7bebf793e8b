/*
 * Single-method callback that hands back one string result.
 */
package com.taltetro.cloud.pos.posmain;

public interface StringResultCallback {
    void onResult(String result);
}
