/*
 * Opens one of the activity's managed dialogs, fixed at construction, when its view is clicked.
 */
package com.taltetro.cloud.pos;

import android.view.View;

final class ShowDialogClickListener implements  View.OnClickListener {
    ShowDialogClickListener(SettingActivity activity, int id) {
        this.activity = activity;
        this.dialogId = id;
    }

    @Override
    public void onClick(View view) {
        // Activity.showDialog creates the dialog through onCreateDialog the first time and reuses
        // it afterwards.
        activity.showDialog(this.dialogId);
    }
    final SettingActivity activity;
    private final int dialogId;
}
