package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

/**
 * Opens the more-functions menu from the clicked view, but only while payFlows is empty and the
 * click is not too fast.
 */
final class EmptyCartClickListener implements View.OnClickListener {
    final PosMainActivity activity;

    EmptyCartClickListener(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onClick(View v) {
        if (!ClickGuard.isFastClick() && this.activity.payFlows.size() <= 0) {
            this.activity.showMoreMenu(v);
        }
    }
}
