/*
 * Dialog button handler that opens the value card dialog's recharge dialog through
 * showRechargeDialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class PayClickListener2 implements DialogInterface.OnClickListener {
    final ValueCardPayDialog dialog;

    PayClickListener2(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        this.dialog.showRechargeDialog();
    }
}
