/*
 * Dialog button listener that calls PosMainActivity.access$2300 with the activity when clicked,
 * whatever the dialog or button.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener {
    final PosMainActivity activity;

    ResumeClickListener(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PosMainActivity.access$2300(this.activity);
    }
}
