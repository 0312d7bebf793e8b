/*
 * Print confirmation handler: posts what 11 with pendingAddItem to mainHandler, but only when
 * PrinterHardware.hasLongflyLib() returns true; otherwise the click does nothing.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.print.PrinterHardware;

//确认打印
class PrintConfirmListener implements DialogInterface.OnClickListener {

    final PosMainActivity activity;

    PrintConfirmListener(PosMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (PrinterHardware.hasLongflyLib()) {
            activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(11, activity.pendingAddItem));
        }
    }
}
