/*
 * Rejects the mobile order when the reject dialog is confirmed, reaching the dialog through its
 * click listener and always passing pay type 1; the dialog arguments are ignored.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class RejectOrderConfirmListener implements DialogInterface.OnClickListener {
    RejectOrderConfirmListener(final RejectOrderClickListener rejectOrderListener) {
        this.rejectOrderListener = rejectOrderListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        FetchBillDialog.rejectMobileOrder(rejectOrderListener.owner, 1);
    }

    final RejectOrderClickListener rejectOrderListener;
}
