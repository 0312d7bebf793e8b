/*
 * First button of the message 102 dialog. When kPrinterType is 1 (the default), it starts the
 * fetch thread with a progress text. Otherwise it closes the progress and shows the delayed view.
 * Unlike message 101, IsPrintKBill is not checked here.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

final class PrinterDialogListener implements DialogInterface.OnClickListener {
    final PosMainHandler2 handler;

    PrinterDialogListener(PosMainHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kPrinterType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
        if (kPrinterType == 1) {
            ProgressUtil.show(handler.owner.getContext().getString(R.string.pospay_Message1031));
            PaymentDialog.startFetchThread(handler.owner);
        } else {
            ProgressUtil.dismiss();
            handler.owner.showDelayedView();
        }
    }
}
