package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * Second button of the message 104 dialog; it calls access$4700 with 1, as case 101 does when
 * printing.
 */
final class PrintListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    PrintListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PosMainActivity.access$4700(this.handler.activity, 1);
    }
}
