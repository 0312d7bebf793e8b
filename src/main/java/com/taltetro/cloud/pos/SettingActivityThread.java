/*
 * Runs SettingActivity.checkVersion for the given activity on its own thread, so that work stays
 * off the caller's thread.
 */
package com.taltetro.cloud.pos;

final class SettingActivityThread extends Thread {
    final SettingActivity activity;

    SettingActivityThread(SettingActivity activity_) {
        activity= activity_;
    }

    @Override
    public void run() {
        SettingActivity.checkVersion(activity);
    }
}
