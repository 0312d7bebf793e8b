/*
 * Whole-bill discount callback. It marks the original state as saved on the dialog, applies the
 * discount with the grant flag false and logs the operation with the bill number, amount and
 * operator code.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.util.LogUtil;

final class OrderDiscountCallback implements DiscountCallback {

    OrderDiscountCallback(PaymentDialog dialog) {


        paymentDialog = dialog;
    }

    @Override
    public final void applyDiscount(int payType, double payAmount) {

        PaymentDialog.markOriginalSaved(paymentDialog);
        PaymentDialog.applyBillDiscount(paymentDialog, payType, payAmount, false);
        LogUtil.saveOperationLog("整单折扣", paymentDialog.activity.billNo, "", payAmount, 0.0,
                paymentDialog.activity.saleBill.operatorCode, "整单折扣", "");
    }
    final PaymentDialog paymentDialog;

}
