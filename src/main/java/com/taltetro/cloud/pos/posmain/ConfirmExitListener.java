package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * Second button (重打) of the receipt print-failure dialog; it prints the receipt again.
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
