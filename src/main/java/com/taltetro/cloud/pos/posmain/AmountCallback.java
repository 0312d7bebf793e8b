/*
 * Callback that receives one amount as a double.
 */
package com.taltetro.cloud.pos.posmain;

public interface AmountCallback {
    void onAmount(double amount);
}
