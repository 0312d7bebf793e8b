/*
 * Grant callback that reloads the activity's data through reloadData once the grant is given.
 */
package com.taltetro.cloud.pos.posmain;

class ReloadCallback implements GrantListener {

    final PosMainActivity activity;

    ReloadCallback(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.reloadData();
    }
}
