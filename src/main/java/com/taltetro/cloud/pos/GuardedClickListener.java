package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class GuardedClickListener implements View.OnClickListener {
    private final SettingActivity activity;

    GuardedClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Skips the save and test print when ClickGuard reports a rapid repeat tap.
        if (!ClickGuard.isFastClick()) {
            activity.saveSettings();
            SettingActivity.printTest(activity);
        }
    }
}
