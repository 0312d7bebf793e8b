/*
 * Records whether the device is set up as a pad or a POS terminal, and shows the display options
 * only for the POS choice.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioGroup;

import com.taltetro.cloud.rpos.R;

final class DeviceTypeRadioListener implements RadioGroup.OnCheckedChangeListener {

    DeviceTypeRadioListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Pad is saved as "0" with the display options hidden, POS as "1" with them shown; any
        // other checked id changes nothing.
        if (i == R.id.rbSettingDevicePad) {
            activity.displayRadio.setVisibility(View.GONE);
            SettingActivity.saveSetting("deviceType", "0");
        }
        else if (i == R.id.rbSettingDevicePos) {
            activity.displayRadio.setVisibility(View.VISIBLE);
            SettingActivity.saveSetting("deviceType", "1");
        }
    }

    final SettingActivity activity;
}
