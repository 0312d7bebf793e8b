/*
 * Grant listener that calls PosMainActivity.access$2900 with the activity once permission is
 * given.
 */
package com.taltetro.cloud.pos.posmain;

final class RefreshCallback implements GrantListener {
    final PosMainActivity activity;

    RefreshCallback(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onGranted() {
        PosMainActivity.access$2900(this.activity);
    }
}
