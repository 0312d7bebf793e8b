package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * Second button of the message 104 dialog; it calls printKitchenBill with 1, as case 101 does when
 * printing.
 */
final class PrintListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    PrintListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.activity.printKitchenBill(1);
    }
}
