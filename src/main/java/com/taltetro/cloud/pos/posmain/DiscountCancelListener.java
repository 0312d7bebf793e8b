/*
 * Cancel button of the discount keypad. It closes the dialog, and only in table-number mode 4 it
 * also calls the callback with value -1.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class DiscountCancelListener implements View.OnClickListener {
    final DiscountDialog discountDialog;

    DiscountCancelListener(DiscountDialog discountDialog) {
        this.discountDialog = discountDialog;
    }

    @Override
    public final void onClick(View v) {
        discountDialog.dismiss();

        if (discountDialog.discountMode == 4 && discountDialog.callback != null) {
            discountDialog.callback.applyDiscount(discountDialog.discountMode, -1);
        }
    }
}
