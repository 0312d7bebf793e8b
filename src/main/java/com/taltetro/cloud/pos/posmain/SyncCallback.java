/*
 * Grant callback: once the grant is given, downloadItems is called on the activity.
 */
package com.taltetro.cloud.pos.posmain;

//同步请求
class SyncCallback implements GrantListener {

    final PosMainActivity activity;

    SyncCallback(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.downloadItems();
    }
}
