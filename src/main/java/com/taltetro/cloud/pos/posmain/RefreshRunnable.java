/*
 * Hides the activity's keyboard when run, and does nothing else.
 */
package com.taltetro.cloud.pos.posmain;

final class RefreshRunnable implements Runnable {
    final PosMainActivity activity;

    RefreshRunnable(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void run() {
        this.activity.hideKeyboard();
    }
}
