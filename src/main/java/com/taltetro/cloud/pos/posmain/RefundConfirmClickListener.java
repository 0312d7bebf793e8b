/*
 * Confirmation button listener that, on click, starts the return dialog's refund payment in the
 * currency fixed at construction. It passes the stored amount negated (20.0 goes out as -20.0) and
 * an empty buyer id.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class RefundConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    final ReturnByBillNoDialog outer;
    private final CurrencyInfo currencyInfo;
    private final double amount;

    RefundConfirmClickListener(ReturnByBillNoDialog outerDialog, CurrencyInfo currencyInfo, double amount)
    {
        outer = outerDialog;
        this.currencyInfo = currencyInfo;
        this.amount = amount;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        outer.startRefundPayment(currencyInfo, -1 * amount, "");
    }
}
