/*
 * Dialog button listener that holds a currency and an amount fixed when it is built. On click it
 * starts the return dialog's refund payment with that amount negated (20.0 goes out as -20.0) and
 * an empty buyer id.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class RefundClickListener implements android.content.DialogInterface.OnClickListener {
    final ReturnByBillNoDialog outer;
    private final CurrencyInfo currencyInfo;
    private final double amount;

    RefundClickListener(ReturnByBillNoDialog outerDialog, CurrencyInfo currencyInfo, double amount)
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
