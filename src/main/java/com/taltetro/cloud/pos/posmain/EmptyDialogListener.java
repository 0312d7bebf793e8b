/*
 * Button listener that does nothing. The alert of message 1002 uses it, so pressing the button
 * just closes the alert.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    final PosMainHandler2 handler;

    EmptyDialogListener(PosMainHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
