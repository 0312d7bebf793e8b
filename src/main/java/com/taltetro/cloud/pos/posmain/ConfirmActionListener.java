/*
 * Dialog button listener that, on click, sends its stored amount and remark to the owning return
 * dialog as a refund. Mode 0 picks the Alipay refund, and any other mode picks the WeChat refund.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class ConfirmActionListener implements android.content.DialogInterface.OnClickListener
{
    final ReturnByBillNoDialog outer;
    private final int mode;
    private final CurrencyInfo currencyInfo;
    private final double amount;
    private final String remark;

    ConfirmActionListener(ReturnByBillNoDialog outerDialog, int mode, CurrencyInfo currencyInfo, double amount, String memberId)
    {
        outer = outerDialog;
        this.mode = mode;
        this.currencyInfo = currencyInfo;
        this.amount = amount;
        remark = memberId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Only mode 0 goes to Alipay, so any nonzero value, not just 1, falls through to the
        // WeChat refund.
        if (mode == 0)
        {
            outer.refundAliPay(amount, remark);
        }
        else
        {
            outer.refundWxPay(amount, remark);
        }
    }
}
