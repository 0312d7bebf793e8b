/*
 * Finish button handler. After the ClickGuard check, a dialog whose needPay is exactly 0 first
 * gets a zero cash payment from addZeroCashPayment. Every unblocked click then calls
 * payByCashInput.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

/**
 * 交易完成按钮
 *
*/
final class ConfirmPaymentClickListener implements View.OnClickListener {

    /**
     * 内部类对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    ConfirmPaymentClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onClick(View view) {

        if (ClickGuard.isBlocked())
            return;

        //判断是否已支付完成
        if (paymentDialog.needPay == 0) {
            //交易完成
            PaymentDialog.addZeroCashPayment(paymentDialog);
        }

        // 打印数据
        PaymentDialog.payByCashInput(paymentDialog);
    }
}
