/*
 * When any button of its dialog is pressed, calls activity.downloadUpdate with the key and mode
 * fixed at construction. Which button was pressed is ignored.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

final class SettingValueDialogListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;
    private final String key;
    private final int mode;
    SettingValueDialogListener(SettingActivity activity_, String key_, int mode_) {
        activity= activity_;
        key = key_;
        mode = mode_;
    }
    public void onClick(DialogInterface dialog, int which) {
        activity.downloadUpdate(key, mode);
    }
}
