/*
 * Dialog button listener whose click does nothing; it only holds the activity reference.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final PosMainActivity activity;

    NoOpClickListener(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
