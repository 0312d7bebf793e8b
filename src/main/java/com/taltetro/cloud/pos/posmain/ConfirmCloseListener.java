/*
 * Dialog button listener that closes the return dialog: it clears the dialog's state, hides the
 * shared progress indicator, then dismisses the dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

final class ConfirmCloseListener implements android.content.DialogInterface.OnClickListener
{
    final ReturnByBillNoDialog outer;

    ConfirmCloseListener(ReturnByBillNoDialog outerDialog)
    {
        outer = outerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        outer.clearAll();
        ProgressUtil.dismiss();
        outer.dismiss();
    }
}
