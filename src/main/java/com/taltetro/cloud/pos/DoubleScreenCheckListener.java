/*
 * Turns the double-screen setting on or off, but keeps it only when the device reports more than
 * one display.
 */
package com.taltetro.cloud.pos;

import android.view.Display;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.CommonUtils;

final class DoubleScreenCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    DoubleScreenCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The activity is told the new state before the display check, so this call happens even
        // when the switch is about to be reset.
        activity.setDoubleScreenEnabled(checked);
        Display[] displays = CommonUtils.getDisplays(activity);
        // A null array or a single display counts as no second screen: nothing is saved and the
        // switch is set back to unchecked.
        if (displays != null && displays.length > 1) {
            SettingActivity.saveSetting("isOpenDoubleScreen", checked ? "Y" : "N");
        } else {
            Toast.makeText(activity, "该设备无双屏幕，请检查！", Toast.LENGTH_SHORT).show();
            activity.doubleScreenSwitch.setChecked(false);
        }
    }

    final SettingActivity activity;
}
