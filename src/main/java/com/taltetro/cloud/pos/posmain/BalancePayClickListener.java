/*
 * Pays the remaining amount by balance, through one of two paths chosen by the dialog's isKoolpos
 * flag.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class BalancePayClickListener implements View.OnClickListener {
    final PaymentDialog paymentDialog;

    BalancePayClickListener(PaymentDialog paramPaymentDialog) {
        this.paymentDialog = paramPaymentDialog;
    }

    @Override
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick())
            if (this.paymentDialog.isKoolpos.equals("1")) {
                // The remainder is sent in hundredths as the text form of a double. For example,
                // needPay 12.5 and paidAmount 2.5 give 10.0, which is sent as "1000.0".
                double d = this.paymentDialog.needPay - this.paymentDialog.paidAmount;
                this.paymentDialog.payByPayEx(this.paymentDialog.activity, new StringBuilder(String.valueOf(d * 100.0D)).toString());
            } else {
                // Any isKoolpos value other than "1" takes the value card path.
                PaymentDialog.payByValueCard(this.paymentDialog);
            }

    }
}
