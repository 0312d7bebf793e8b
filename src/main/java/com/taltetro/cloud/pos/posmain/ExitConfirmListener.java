/*
 * Dialog button handler that asks the activity to revert discounts. Only when revertDiscounts
 * returns true is the payment screen recalculated with refreshAll; a false result leaves the
 * dialog as it is.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * 取消支付按钮
 *
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    ExitConfirmListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {

        if (paymentDialog.activity.revertDiscounts()) {
            // 重新计算
            paymentDialog.refreshAll();
        }
    }
}
