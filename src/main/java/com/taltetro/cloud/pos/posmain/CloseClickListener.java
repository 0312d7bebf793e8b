/*
 * Close button handler that clears the activity's sale items, then dismisses the popup window and
 * the dialog itself.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final PaymentDialog paymentDialog;


    CloseClickListener(PaymentDialog dialog) {
        paymentDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        paymentDialog.activity.clearSaleItems();
        paymentDialog.popupWindow.dismiss();
        paymentDialog.dismiss();
    }
}
