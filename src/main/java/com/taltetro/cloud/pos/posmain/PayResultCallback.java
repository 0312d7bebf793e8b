/*
 * Receives an entered amount and buyer id, then starts the return dialog's refund payment in the
 * stored currency with the amount negated, so an input of 12.5 is passed as -12.5.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.weixin.AmountCallback;

final class PayResultCallback implements AmountCallback
{
    final ReturnByBillNoDialog outer;
    private final CurrencyInfo currencyInfo;

    PayResultCallback(ReturnByBillNoDialog outerDialog, CurrencyInfo currencyInfo)
    {
        outer = outerDialog;
        this.currencyInfo = currencyInfo;
    }

    @Override
    public final void onAmountEntered(double inputAmount, String buyerId)
    {
        outer.startRefundPayment(currencyInfo, -1 * inputAmount, buyerId);
    }
}
