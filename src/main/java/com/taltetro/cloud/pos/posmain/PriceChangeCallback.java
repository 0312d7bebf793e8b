/*
 * After permission is granted, passes the activity, the stored index and the amount to
 * PosMainActivity.access$4800.
 */
package com.taltetro.cloud.pos.posmain;

final class PriceChangeCallback implements GrantListener {
    final PriceChangeClickListener parent;
    private final double amount;
    private final int itemIndex;

    /**
     * The second argument is stored as itemIndex; PriceChangeClickListener passes its typeId here.
     */
    PriceChangeCallback(PriceChangeClickListener priceChangeClickListener, int i, double d) {
        this.parent = priceChangeClickListener;
        this.itemIndex = i;
        this.amount = d;
    }

    @Override
    public final void onGranted() {
        PosMainActivity.access$4800(this.parent.activity, this.itemIndex, this.amount);
    }
}
