/*
 * Applies a bill discount of type 1 with amount 0 and the last flag false, but only while the
 * activity has no payment flows. DiscountVerifyCallback passes true for that flag after a grant.
 * If any payment flow exists, only the pospay_Message1034 toast is shown.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

final class CashPayClickListener implements View.OnClickListener {

    /** 内部内对象
     *
     */
    final PaymentDialog paymentDialog;

    CashPayClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onClick(View view) {

        //已有支付流水时不可操作
        if(this.paymentDialog.activity.payFlows.size() > 0) {
            Toast.makeText(this.paymentDialog.getContext(), this.paymentDialog.getContext().getString(R.string.pospay_Message1034), Toast.LENGTH_SHORT).show();
        } else {
            PaymentDialog.applyBillDiscount(paymentDialog, 1, 0.0D, false);
        }
    }


}
