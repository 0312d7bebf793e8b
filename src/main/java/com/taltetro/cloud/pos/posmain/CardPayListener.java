/*
 * Receives the result of a bank card payment and records it on the payment dialog as a bank card
 * payment line.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class CardPayListener implements PayCallback {
    final PaymentDialog  payCard;

    CardPayListener(PaymentDialog paramPaymentDialog) {
        this.payCard = paramPaymentDialog;
    }

    @Override
    public final void onPayResult(double payAmount, String tradeId, String memberId) {
        try {
               // The bank card currency must exist locally. If it is missing, only a short toast
               // is shown and nothing is added.
               CurrencyInfo localCurrencyInfo = PosDatabase.queryPaymentByCode(PaymentType.BankCard.getCode());
            if (localCurrencyInfo == null)
                Toast.makeText(this.payCard.getContext(), this.payCard.getContext().getString(R.string.pospay_Message1010), Toast.LENGTH_SHORT).show();
            else {
                // The trade id gets the suffix "BF" before it is stored. The last argument is
                // passed as 0.
                this.payCard.addPayment(localCurrencyInfo, payAmount, tradeId + "BF", memberId, 0L);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    public final void onPayError(String errmsg) {
        ToastUtil.showMessage(payCard.activity, errmsg, 1);
    }
}
