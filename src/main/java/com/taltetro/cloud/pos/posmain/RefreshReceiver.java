/*
 * Broadcast receiver that ignores the intent's contents and has the activity refresh its pending
 * bill count on each broadcast.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshReceiver extends BroadcastReceiver {

    final PosMainActivity activity;

    RefreshReceiver(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.refreshPendingCount();
    }
}
