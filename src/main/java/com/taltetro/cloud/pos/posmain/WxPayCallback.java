/*
 * Receives the amount and trade number of a WeChat payment and records them on the owning dialog.
 * The payment method is looked up by the WxPay code; if found, PaymentDialog.addVoucherPayment
 * adds the voucher payment.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.weixin.AmountCallback;
import com.taltetro.cloud.rpos.R;

final class WxPayCallback implements AmountCallback {

    WxPayCallback(PaymentDialog dialog) {
        paymentDialog = dialog;
    }

    @Override
    public final void onAmountEntered(double payAmount, String tradeNo) {
        try {
            CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.WxPay.getCode());
            // Without a matching payment method nothing is recorded; only the pospay_Message1027
            // toast appears.
            if (payment == null) {
                Toast.makeText(paymentDialog.getContext(), paymentDialog.getContext().getString(R.string.pospay_Message1027), Toast.LENGTH_LONG).show();
            } else {
                PaymentDialog.addVoucherPayment(paymentDialog, payment, payAmount, tradeNo);
            }
        }
        catch (Exception e) {

            // Exceptions are printed and swallowed, so the payment is silently not added.
            e.printStackTrace();
        }
    }

    final PaymentDialog paymentDialog;
}
