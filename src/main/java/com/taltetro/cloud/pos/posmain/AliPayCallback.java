/*
 * Receives the result of an Alipay payment and records it on the owning payment dialog. The
 * payment method is looked up by the AliPay code; if a record is found, the amount and trade
 * number go to PaymentDialog.addVoucherPayment.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.alipay.PayResultListener;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class AliPayCallback implements PayResultListener {

    AliPayCallback(PaymentDialog dialog) {
        paymentDialog = dialog;
    }

    @Override
    public final void onResult(double amount, String tradeNo) {
        try {
            CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
            // No matching payment method means nothing is recorded; the cashier only sees the
            // pospay_Message1027 toast.
            if (payment == null) {
                Toast.makeText(paymentDialog.getContext(), paymentDialog.getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
            } else {
                PaymentDialog.addVoucherPayment(paymentDialog, payment, amount, tradeNo);
            }
        }
        catch (Exception e)
        {
            // Any exception from the lookup or the add is printed and swallowed, so the caller is
            // not told.
            e.printStackTrace();
        }

    }

    final PaymentDialog paymentDialog;
}
