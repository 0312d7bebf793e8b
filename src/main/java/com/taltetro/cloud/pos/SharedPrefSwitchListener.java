/*
 * Saves the opposite of the switch state under UGA_NOT_SHOW_NEXT_TIME_KEY in the settings
 * preferences: checked stores false, unchecked stores true. commit writes synchronously on the
 * calling thread.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.widget.CompoundButton;

final class SharedPrefSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    SharedPrefSwitchListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY, !b).commit();
    }
}
