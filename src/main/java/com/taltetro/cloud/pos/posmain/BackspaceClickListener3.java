/*
 * Backspace key for the payment dialog's typed amount: removes the last character of the shared
 * input buffer and shows the result.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class BackspaceClickListener3 implements View.OnClickListener {
    final PaymentDialog paymentDialog;

    BackspaceClickListener3(PaymentDialog paramPaymentDialog) {
        this.paymentDialog = paramPaymentDialog;
    }

    @Override
    public final void onClick(View paramView) {
        // On an empty buffer nothing is removed, but clearInputFresh below still runs.
        if (this.paymentDialog.inputBuffer.length() > 0) {
            this.paymentDialog.inputBuffer.delete(this.paymentDialog.inputBuffer.length() - 1, this.paymentDialog.inputBuffer.length());
            this.paymentDialog.inputView.setText(this.paymentDialog.inputBuffer.toString());
        }
        PaymentDialog.clearInputFresh(this.paymentDialog);
    }
}
