/*
 * First button of the dialog raised by message 104. It closes the progress indicator and shows the
 * delayed view, the same end state as message 103.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

final class ContinueDialogListener implements DialogInterface.OnClickListener {
    final PosMainHandler2 handler;

    ContinueDialogListener(PosMainHandler2 handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProgressUtil.dismiss();
        handler.owner.showDelayedView();
    }
}
