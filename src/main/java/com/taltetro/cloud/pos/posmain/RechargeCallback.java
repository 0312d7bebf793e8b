/*
 * Passes a string result from the activity's pay plugin straight to submitRecharge as the card
 * number, which is only sent for SYT.
 */
package com.taltetro.cloud.pos.posmain;

final class RechargeCallback implements StringResultCallback {

    final RechargeDialog dialog;

    RechargeCallback(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void onResult(String str) {
        this.dialog.submitRecharge(str);
    }
}
