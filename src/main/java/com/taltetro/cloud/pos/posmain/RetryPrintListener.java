/*
 * Second button of the message 104 dialog. It starts the fetch thread again directly, without
 * setting any progress text.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class RetryPrintListener implements DialogInterface.OnClickListener {
    final PosMainHandler2 handler;

    RetryPrintListener(PosMainHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PaymentDialog.startFetchThread(handler.owner);
    }
}
