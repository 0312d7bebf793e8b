/*
 * Retry handler for a failed refresh: any click calls retryRefresh on the activity, whichever
 * button was pressed.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

//刷新重试
class RefreshClickListener2 implements DialogInterface.OnClickListener {

    final PosMainActivity activity;

    RefreshClickListener2(PosMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.retryRefresh();
    }

}
