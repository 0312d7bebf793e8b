/*
 * When run, empties the barcode field, gives it focus and hides the keyboard, in that order.
 */
package com.taltetro.cloud.pos.posmain;

final class ClearInputRunnable implements Runnable {
    final PosMainActivity activity;

    ClearInputRunnable(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void run() {
        this.activity.etBarcode.setText("");
        this.activity.etBarcode.requestFocus();
        this.activity.hideKeyboard();
    }
}
