/*
 * Stores whether the double screen shows sale information each time the check box changes.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

final class ShowSaleInfoCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    ShowSaleInfoCheckListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Saved as a boolean with apply, which writes in the background.
        activity.doubleScreenPrefs.edit().putBoolean("isShowSaleInfo", checked).apply();
    }

    final SettingActivity activity;
}
