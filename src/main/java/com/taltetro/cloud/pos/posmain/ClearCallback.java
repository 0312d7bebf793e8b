/*
 * Once the grant is given, onGranted empties the current sale through clearSaleItems.
 */
package com.taltetro.cloud.pos.posmain;

//清单请求
class ClearCallback implements GrantListener {

    final PosMainActivity activity;

    ClearCallback(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.clearSaleItems();
    }
}
