/*
 * Callback for the card refund step on one bill. onStart goes on to confirmRefund with the
 * dialog's reason field, onMessage shows the failure text in a short toast, and onEnd shows a
 * cancellation toast. The bill is fixed at construction.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.Toast;

import com.taltetro.cloud.pos.model.BillInfo;

// 刷卡退款回调
final class RefundCallback implements ViewCallback {
    private final BillInfo bill;
    final PosTransactionQueryDialog queryDialog;

    RefundCallback(PosTransactionQueryDialog view, final BillInfo billInfo) {
        super();
        this.queryDialog = view;
        this.bill = billInfo;
    }

    @Override
    public final void onStart() {
        queryDialog.confirmRefund(bill, queryDialog.refundReasonEdit);// 退款
    }

    @Override
    public final void onMessage(String message) {
        Toast.makeText(queryDialog.getContext(),
                "退款失败，原因：" + message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public final void onEnd() {
        Toast.makeText(queryDialog.getContext(), "取消退款",
                Toast.LENGTH_SHORT).show();
    }
}
