/*
 * Grant callback: once the grant is given, resetSaleState is called on the activity.
 */
package com.taltetro.cloud.pos.posmain;

//重置请求
class ResetCallback implements GrantListener {

    final PosMainActivity activity;

    ResetCallback(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.resetSaleState();
    }
}
