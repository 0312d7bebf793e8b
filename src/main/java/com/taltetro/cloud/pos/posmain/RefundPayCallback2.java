/*
 * Bridges a pay result back into the return-by-bill dialog. The reported amount is negated and
 * passed, together with the chosen payment type and card number, to startRefundPayment.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.alipay.PayResultCallback;
import com.taltetro.cloud.pos.model.CurrencyInfo;

final class RefundPayCallback2
    implements PayResultCallback
{
    final ReturnByBillNoDialog dialog;
    private final CurrencyInfo currencyInfo;

    RefundPayCallback2(ReturnByBillNoDialog returnbybillnodialog, CurrencyInfo currencyinfo)
    {
        dialog = returnbybillnodialog;
        currencyInfo = currencyinfo;
    }

    @Override
    public final void onResult(double amount, String cardNo)
    {
        dialog.startRefundPayment(currencyInfo, -1D * amount, cardNo);
    }
}
