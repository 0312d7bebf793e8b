/*
 * Cancel button of the bank card dialog. It closes the dialog without calling the payment
 * callback, so no card payment is reported.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class BankCardCancelListener implements View.OnClickListener {
    final BankCardDialog bankCardDialog;

    BankCardCancelListener(BankCardDialog bankCardDialog) {
        this.bankCardDialog = bankCardDialog;
    }

    @Override
    public final void onClick(View v) {
        bankCardDialog.dismiss();
    }
}
