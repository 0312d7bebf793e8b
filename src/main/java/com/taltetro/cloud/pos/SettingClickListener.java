/*
 * Opens the Bluetooth device list through SettingActivity.showBluetoothDevices on each click of
 * the bound view.
 */
package com.taltetro.cloud.pos;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private final SettingActivity activity;

    SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingActivity.showBluetoothDevices(activity);
    }
}
