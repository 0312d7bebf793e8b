/*
 * Dialog button listener that resets the current sale and then, if a payment dialog was given,
 * refreshes it so that refreshAll sees the reset sale.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final PosMainActivity activity;
    private final PaymentDialog callback;

    ConfirmClickListener(PosMainActivity posMainActivity, PaymentDialog paymentDialog) {
        this.activity = posMainActivity;
        this.callback = paymentDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.resetSale();
        if (this.callback != null) {
            this.callback.refreshAll();
        }
    }
}
