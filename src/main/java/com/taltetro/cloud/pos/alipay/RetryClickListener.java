/*
 * Dialog button listener that clears its AliUtil's querying flag and dismisses and forgets the
 * wait dialog if one is shown.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

    final AliUtilHandler owner;
    
    RetryClickListener(AliUtilHandler ins) {
        owner = ins;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        owner.owner.querying = false;
        if (owner.owner.waitDialog != null) {
            owner.owner.waitDialog.dismiss();
            owner.owner.waitDialog = null;
        }
    }

}
