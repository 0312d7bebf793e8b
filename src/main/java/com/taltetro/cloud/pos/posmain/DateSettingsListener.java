/*
 * Alert button listener used for message 21 of PosMainHandler; it opens the system date and time
 * settings screen through the "android.settings.DATE_SETTINGS" intent action.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.content.Intent;

final class DateSettingsListener implements DialogInterface.OnClickListener {
    final PosMainHandler handler;

    DateSettingsListener(PosMainHandler posMainHandler) {
        this.handler = posMainHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.DATE_SETTINGS");
        this.handler.activity.startActivity(intent);
    }
}
