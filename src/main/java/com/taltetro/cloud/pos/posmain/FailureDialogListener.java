/*
 * Second button of the message 102 dialog. It hands over to PaymentDialog.onPrintFailed, the same
 * step message 1000 takes when the printer result is nonzero.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class FailureDialogListener implements DialogInterface.OnClickListener {
    final PosMainHandler2 handler;

    FailureDialogListener(PosMainHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PaymentDialog.onPrintFailed(handler.owner);
    }
}
