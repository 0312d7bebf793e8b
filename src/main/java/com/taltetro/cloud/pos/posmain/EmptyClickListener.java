/*
 * Dialog click listener whose onClick does nothing, so the button has only the dialog's own
 * behavior.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

class EmptyClickListener implements android.content.DialogInterface.OnClickListener {

    final PosMainActivity activity;

    EmptyClickListener(PosMainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
