/*
 * Handles the YES button of the alert that applyItemDiscount shows when the single-item discount
 * right is missing or the rate is below app.reserved. It opens a GrantDialog for that right, and
 * once granted, DiscountPasswordCallback applies the same discount and price again.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.rpos.R;

final class DiscountConfirmListener3 implements android.content.DialogInterface.OnClickListener {
    final SaleFoodDetailDialog dialog;
    private final int discount;
    private final double price;

    DiscountConfirmListener3(SaleFoodDetailDialog saleFoodDetailDialog1, int i, double d) {
        super();
        dialog = saleFoodDetailDialog1;
        discount = i;
        price = d;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        String message = dialog.activity.getString(R.string.posmain_Message0011);
        GrantDialog grantdialog = new GrantDialog(dialog.activity, PosRight.DiscountOne, discount,
                String.format(message, new Object[] {Integer.valueOf(discount)}));
        grantdialog.listener = new DiscountPasswordCallback(this, discount, price);
        grantdialog.show();
    }
}
