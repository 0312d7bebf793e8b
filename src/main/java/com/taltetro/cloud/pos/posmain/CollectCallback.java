/*
 * Grant callback that, once the SettleAccounts right is approved, re-runs its owner's collect
 * handler as granted.
 */
package com.taltetro.cloud.pos.posmain;

final class CollectCallback implements GrantListener {

    final ButtonClickListener owner;

    CollectCallback(ButtonClickListener buttonClickListener) {
        this.owner = buttonClickListener;
    }

    @Override
    public final void onGranted() {
        owner.onCollectChecked(true);
    }
}
