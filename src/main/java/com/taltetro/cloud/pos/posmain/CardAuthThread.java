/*
 * Background step that submits a refund for one bill. It makes a fresh refund serial number with
 * CommonUtils.generateBillNo, takes the reason typed in the given field, and passes both with the
 * bill to the dialog's submitRefund. Exceptions are only printed; nothing is reported to the
 * handler from here.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.EditText;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.util.CommonUtils;

/**
 * 提交退款
 * 
 */

final class CardAuthThread extends Thread {

    private final BillInfo bill;
    final PosTransactionQueryDialog queryDialog;

    private final EditText inputField;

    CardAuthThread(PosTransactionQueryDialog view,
                   EditText editText, final BillInfo billInfo) {
        super();
        this.queryDialog = view;
        this.inputField = editText;
        this.bill = billInfo;
    }

    @Override
    public final void run() {
        try {

            String refundId = CommonUtils.generateBillNo();// 退款流水单号

            String strRefundReason = inputField.getText().toString() == null ?
                    "" : inputField.getText().toString();// 退款原因

            queryDialog.submitRefund(refundId, bill, strRefundReason);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
