/*
 * Dialog button listener that, on click, asks the owning return dialog to submit the return; it
 * ignores the clicked dialog and button.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class NegativeClickListener implements android.content.DialogInterface.OnClickListener {
    final ReturnByBillNoDialog outer;

    NegativeClickListener(ReturnByBillNoDialog outerDialog)
    {
        outer = outerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        outer.submitReturn();
    }
}
