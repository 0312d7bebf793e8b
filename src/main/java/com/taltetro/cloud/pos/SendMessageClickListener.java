/*
 * When a dialog button is pressed, posts a message with what 1 and arg1 2 to the activity's
 * bluetooth handler.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.os.Message;

final class SendMessageClickListener implements android.content.DialogInterface.OnClickListener {

    SendMessageClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // obtainMessage takes a message from the shared pool; the pressed button is ignored, so
        // every button sends the same message.
        Message setting_message = activity.bluetoothHandler.obtainMessage();
        setting_message.what = 1;
        setting_message.arg1 = 2;
        activity.bluetoothHandler.sendMessage(setting_message);
    }

    final SettingActivity activity;
}
