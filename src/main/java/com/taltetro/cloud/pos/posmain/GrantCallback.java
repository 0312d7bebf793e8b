/*
 * Passes a successful grant on to ValueCardPayDialog.onRechargeGranted for the dialog it holds.
 */
package com.taltetro.cloud.pos.posmain;

final class GrantCallback implements GrantListener {
    final ValueCardPayDialog dialog;

    GrantCallback(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void onGranted() {
        ValueCardPayDialog.onRechargeGranted(this.dialog);
    }
}
