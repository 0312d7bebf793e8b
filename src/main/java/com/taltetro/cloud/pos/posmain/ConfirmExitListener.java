package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * Second button of the print-failure dialog; it calls access$7900 without reprinting.
 */
final class ConfirmExitListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    ConfirmExitListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.activity.printReceipt();
    }
}
