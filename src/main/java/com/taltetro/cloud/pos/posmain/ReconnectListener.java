/*
 * First button of PosMainHandler's message 104 dialog. It closes the sale as message 103 does,
 * showing the settlement dialog's delayed view if that dialog is open and clearing the sale items
 * otherwise, then takes a new bill number.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;

final class ReconnectListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    ReconnectListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProgressUtil.dismiss();
        if (this.handler.activity.settlementDialog == null || !this.handler.activity.settlementDialog.isShowing()) {
            this.handler.activity.clearSaleItems();
        } else {
            this.handler.activity.settlementDialog.showDelayedView();
        }
        // If generateBillNo throws, billNo keeps its old value and formatBillNo is skipped.
        try {
            this.handler.activity.billNo = CommonUtils.generateBillNo();
            this.handler.activity.formatBillNo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
