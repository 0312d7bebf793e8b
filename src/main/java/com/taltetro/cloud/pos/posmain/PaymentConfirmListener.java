/*
 * Confirmation handler that cancels all items of the current order, then closes the dialog through
 * finishAndClose. It passes true when the activity has payment flows and false when it has none.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * 确认按钮
 *
 */
final class PaymentConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    PaymentConfirmListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {

        //取消本次订单所有单品
        paymentDialog.activity.cancelAllItems();

        //按是否有支付流水提交单据
        if (paymentDialog.activity.payFlows.size() > 0) {
            // payFlows is checked after cancelAllItems, so the flag reflects the state that call
            // leaves behind.
            PaymentDialog.finishAndClose(paymentDialog, true);
        } else {
            PaymentDialog.finishAndClose(paymentDialog, false);
        }
    }
}
