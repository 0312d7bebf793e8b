package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.BillInfo;

/**
 * 退款，刷卡退款
 *
 */

final class RefundPayClickListener implements DialogInterface.OnClickListener {

    private final BillInfo bill;
    final PosTransactionQueryDialog queryDialog;

    RefundPayClickListener(PosTransactionQueryDialog view,
                           final BillInfo billInfo) {
        super();
        this.queryDialog = view;
        this.bill = billInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // On this model, the first pay flow alone decides the route, and its payAmount is the amount
        // refunded. payFlowList must be non-empty and paymentCode non-null. Any other code, or any
        // other device, goes straight to confirmRefund with the reason field.
        if (PosMainActivity.isModel8916()) {
            // 刷卡退款

            final double amt = bill.payFlowList
                    .get(0).payAmount;
            final String paymentCode = bill.payFlowList
                    .get(0).paymentCode;
            if (paymentCode
                    .equalsIgnoreCase("CRD")) {
                queryDialog.refundByJlPay(bill, amt, 1, 891611);// 银行卡
            } else if (paymentCode
                    .equalsIgnoreCase("WX")) {
                queryDialog.refundByJlPay(bill, amt, 2, 891622);// 微信
            } else if (paymentCode
                    .equalsIgnoreCase("ZFB")) {
                queryDialog.refundByJlPay(bill, amt, 2, 891633);// 支付宝
            } else {

                queryDialog.confirmRefund(bill, queryDialog.refundReasonEdit);
            }
        } else {

            queryDialog.confirmRefund(bill, queryDialog.refundReasonEdit);
        }
    }
}
