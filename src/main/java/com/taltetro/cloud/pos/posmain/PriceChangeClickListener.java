/*
 * On click, opens a GrantDialog for the ChangePrice right, and sets PriceChangeCallback to receive
 * the grant with typeId and amount.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.rpos.R;

final class PriceChangeClickListener implements DialogInterface.OnClickListener {
    final PosMainActivity activity;
    private final double amount;
    private final int itemIndex;
    private final int typeId;

    PriceChangeClickListener(PosMainActivity posMainActivity, int i, int i2, double d) {
        this.activity = posMainActivity;
        this.itemIndex = i;
        this.typeId = i2;
        this.amount = d;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // GrantDialog receives itemIndex, while the callback receives typeId and amount, so the
        // two values take separate paths.
        GrantDialog grantDialog = new GrantDialog(this.activity, PosRight.ChangePrice, this.itemIndex, this.activity.getString(R.string.posmain_Message0009));
        grantDialog.listener = new PriceChangeCallback(this, this.typeId, this.amount);
        grantDialog.show();
    }
}
