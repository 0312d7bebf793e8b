/*
 * Opens the member dialog with no preset member when the checkout view is clicked, and ignores
 * clicks that ClickGuard.isFastClick reports as too quick.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class CheckoutClickListener implements View.OnClickListener {
    final PosMainActivity activity;

    CheckoutClickListener(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onClick(View v) {
        if (!ClickGuard.isFastClick()) {
            this.activity.showMemberDialog(null);
        }
    }
}
