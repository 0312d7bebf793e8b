/*
 * Positive-button handler that requires a grant before a whole-bill discount is applied. It opens
 * a GrantDialog for the PosRight.DiscountBill right. Its DiscountVerifyCallback carries the stored
 * pay type and amount and applies them once the right is granted.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.rpos.R;

final class DiscountConfirmListener2 implements DialogInterface.OnClickListener {

    final PaymentDialog paymentDialog;

    private final double discountValue;
    private final int payType;
    private final double payAmount;

    DiscountConfirmListener2(PaymentDialog dialog, double discountValue, int payType, double payAmount) {

        paymentDialog = dialog;

        this.discountValue = discountValue;
        this.payType = payType;
        this.payAmount = payAmount;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        // The int cast truncates, so a discount of 8.9 is shown and checked as 8.
        String description = String.format(this.paymentDialog.getContext().getString(R.string.pospay_Message1018), new Object[]{Integer.valueOf((int) this.discountValue)});
        GrantDialog dialog = new GrantDialog(this.paymentDialog.getContext(), PosRight.DiscountBill, (int) this.discountValue, description);
        dialog.listener = new DiscountVerifyCallback(this, this.payType, this.payAmount);
        dialog.show();
    }
}
