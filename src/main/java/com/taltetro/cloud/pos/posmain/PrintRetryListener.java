package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

/**
 * First button (关闭) of the receipt print-failure dialog. It prints no receipt again and repeats
 * the print-or-close step of message 101.
 */
final class PrintRetryListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    PrintRetryListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Unlike message 101, an unset kPrinterType defaults to "1" here, so it prints the kitchen
        // bill. Any other printer type closes the sale without printing.
        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1")) == 1) {
            ProgressUtil.show(this.handler.activity.getString(R.string.pospay_Message1031));
            this.handler.activity.printKitchenBill(1);
            return;
        }
        ProgressUtil.dismiss();
        if (this.handler.activity.settlementDialog == null || !this.handler.activity.settlementDialog.isShowing()) {
            this.handler.activity.clearSaleItems();
        } else {
            this.handler.activity.settlementDialog.showDelayedView();
        }
    }
}
