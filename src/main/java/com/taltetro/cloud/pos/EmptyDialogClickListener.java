/*
 * A dialog click listener for SettingActivity whose onClick does nothing, so a button press has no
 * effect beyond the dialog's own behavior.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;
    EmptyDialogClickListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
