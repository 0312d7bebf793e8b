/*
 * Runs once a GrantDialog grants the single-item discount right. It applies the held discount and
 * price with granted set to true, so the rights check does not prompt a second time.
 */
package com.taltetro.cloud.pos.posmain;

final class DiscountPasswordCallback implements GrantListener {
    final DiscountConfirmListener3 parent;
    private final int discount;
    private final double price;

    DiscountPasswordCallback(DiscountConfirmListener3 discountconfirmlistener3, int i, double d) {
        super();
        parent = discountconfirmlistener3;
        discount = i;
        price = d;
    }

    @Override
    public final void onGranted() {
        SaleFoodDetailDialog.applyItemDiscount(parent.dialog, discount, price, true);
    }
}
