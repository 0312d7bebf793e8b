/*
 * Runs once a GrantDialog grants the price change right. It calls applyPrice with the flag set,
 * which skips the rights and minimum rate check.
 */
package com.taltetro.cloud.pos.posmain;

final class PriceConfirmCallback implements GrantListener {
    final PriceConfirmListener parent;
    private final double price;

    PriceConfirmCallback(PriceConfirmListener priceconfirmlistener, double d) {
        super();
        parent = priceconfirmlistener;
        price = d;
    }

    @Override
    public final void onGranted() {
        parent.dialog.applyPrice(price, true);
    }
}
