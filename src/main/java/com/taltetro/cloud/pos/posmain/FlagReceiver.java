/*
 * Broadcast receiver that reads the boolean "flag" extra, false when absent, and passes it to the
 * activity's setNetworkIcon.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FlagReceiver extends BroadcastReceiver {

    final PosMainActivity activity;

    FlagReceiver(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean isFlag = intent.getBooleanExtra("flag", false);
        activity.setNetworkIcon(isFlag);
    }
}
