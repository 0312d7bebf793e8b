/*
 * Dialog button listener that calls PosMainActivity.access$3000 with the activity when clicked,
 * whatever the dialog or button.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
    final PosMainActivity activity;

    ResetClickListener(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PosMainActivity.access$3000(this.activity);
    }
}
