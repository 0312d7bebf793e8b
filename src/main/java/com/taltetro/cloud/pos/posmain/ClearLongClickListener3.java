/*
 * Long pressing the clear key empties the payment dialog's input buffer and its text view.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class ClearLongClickListener3 implements View.OnLongClickListener {
    final PaymentDialog paymentDialog;

    ClearLongClickListener3(PaymentDialog paramPaymentDialog) {
        this.paymentDialog = paramPaymentDialog;
    }

    @Override
    public final boolean onLongClick(View paramView) {
        PaymentDialog.clearInputFresh(this.paymentDialog);
        this.paymentDialog.inputBuffer.delete(0, this.paymentDialog.inputBuffer.length());
        this.paymentDialog.inputView.setText("");
        // Returning true consumes the long press, so no ordinary click fires when the finger is
        // lifted.
        return true;
    }
}
