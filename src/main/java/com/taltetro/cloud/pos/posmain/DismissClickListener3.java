/*
 * Dialog button handler that opens the member dialog's recharge dialog, whichever button was
 * pressed.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
    final PosMainMemberDialog dialog;
    
    DismissClickListener3(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.showRechargeDialog();
    }
}
