/*
 * Grant callback that applies the bill discount on the confirming listener's payment dialog with
 * the grant flag set to true. It uses the pay type and amount stored when the grant dialog was
 * opened.
 */
package com.taltetro.cloud.pos.posmain;

final class DiscountVerifyCallback implements GrantListener {

    final DiscountConfirmListener2 confirmListener;
    private final int payType;
    private final double payAmount;

    DiscountVerifyCallback(DiscountConfirmListener2 discountConfirmListener2, int payType, double payAmount) {
        confirmListener = discountConfirmListener2;

        this.payType = payType;
        this.payAmount = payAmount;
    }

    @Override
    public final void onGranted() {
        PaymentDialog.applyBillDiscount(this.confirmListener.paymentDialog, this.payType, this.payAmount, true);
    }
}
