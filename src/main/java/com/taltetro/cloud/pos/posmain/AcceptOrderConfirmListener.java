/*
 * Accepts the mobile order when the accept dialog is confirmed, reaching the dialog through the
 * click listener that created it and calling FetchBillDialog.acceptMobileOrder; both dialog
 * arguments are ignored.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class AcceptOrderConfirmListener implements DialogInterface.OnClickListener {
    AcceptOrderConfirmListener(final AcceptOrderClickListener acceptOrderListener) {
        this.acceptOrderListener = acceptOrderListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        FetchBillDialog.acceptMobileOrder(acceptOrderListener.owner);
    }

    final AcceptOrderClickListener acceptOrderListener;
}
