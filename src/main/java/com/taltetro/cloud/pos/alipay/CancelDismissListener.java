/*
 * Dialog button listener that sends message code 1392778995 to the failureHandler of the AliUtil
 * behind its owning AliUtilHandler.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.DialogInterface;
import android.os.Message;

final class CancelDismissListener implements DialogInterface.OnClickListener {

    final AliUtilHandler owner;

    CancelDismissListener(AliUtilHandler ins) {
        owner = ins;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        // owner.owner steps from the AliUtilHandler to its AliUtil.
        Message msg = owner.owner.failureHandler.obtainMessage();
        msg.what = 1392778995;
        owner.owner.failureHandler.sendMessage(msg);
    }

}
