/*
 * Handles the YES button of the alert that applyPrice shows. It opens a GrantDialog for the
 * ChangePrice right with the computed rate, and PriceConfirmCallback sets the held price after the
 * grant.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.rpos.R;

final class PriceConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SaleFoodDetailDialog dialog;
    private final int discount;
    private final double price;

    PriceConfirmListener(SaleFoodDetailDialog saleFoodDetailDialog1, int i, double d) {
        super();
        dialog = saleFoodDetailDialog1;
        discount = i;
        price = d;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialoginterface, int i) {
        Object message = dialog.activity.getString(R.string.posmain_Message0009);
        // A request from the free button (isFree set) gets its own prompt text.
        if (dialog.isFree)
            message = dialog.activity.getString(R.string.posmain_Message00035);
        GrantDialog grantdialog = new GrantDialog(dialog.activity, PosRight.ChangePrice,
                discount, ((String) (message)));
        grantdialog.listener = new PriceConfirmCallback(this, price);
        grantdialog.show();
        // Cleared once the grant dialog is shown, so the free prompt text applies to this request
        // only.
        dialog.isFree = false;
    }
}
