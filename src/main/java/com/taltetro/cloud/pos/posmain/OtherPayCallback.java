/*
 * Grant callback that, once the SettleAccounts right is approved, re-runs its owner's other-pay
 * handler as granted.
 */
package com.taltetro.cloud.pos.posmain;

final class OtherPayCallback implements GrantListener {

    final ButtonClickListener owner;

    OtherPayCallback(ButtonClickListener buttonClickListener) {
        this.owner = buttonClickListener;
    }

    @Override
    public final void onGranted() {
        owner.onOtherPayChecked(true);
    }
}
