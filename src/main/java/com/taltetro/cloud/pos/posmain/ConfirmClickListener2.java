/*
 * Dialog confirm handler that reverts the sale's discounts and redraws the sale views only when
 * revertDiscounts reports true.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

//还原折扣商品
class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    final PosMainActivity activity;

    ConfirmClickListener2(PosMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.revertDiscounts()) {
            activity.refreshSaleViews();
        }
    }

}
