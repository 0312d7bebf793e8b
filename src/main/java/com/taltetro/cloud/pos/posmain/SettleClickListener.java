/*
 * Settle button handler that opens the activity's member card dialog for this payment dialog, but
 * only while no payment flows exist. Once any flow exists, only the pospay_Message1036 toast is
 * shown and the member dialog stays closed.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

/**
 * 结算当前单据
 */
final class SettleClickListener implements View.OnClickListener {

    final PaymentDialog paymentDialog;

    SettleClickListener(PaymentDialog dialog) {
        this.paymentDialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        //已有支付流水时不可操作
        if(this.paymentDialog.activity.payFlows.size() > 0) {
            Toast.makeText(this.paymentDialog.getContext(), this.paymentDialog.getContext().getString(R.string.pospay_Message1036), Toast.LENGTH_SHORT).show();
        } else {

            //显示会员卡弹出框
            paymentDialog.activity.showMemberDialog(this.paymentDialog);
        }
    }
}
