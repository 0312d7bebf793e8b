/*
 * Registers a ConfigBroadcastReceiver for configuration-change broadcasts and stores it in
 * app.configReceiver. Then, if a hardware keyboard is currently exposed, it sends the keyboard
 * plug-in broadcast once right away. Any exception is printed and swallowed.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

final class RegisterConfigReceiverTask implements Runnable {
    final ApplicationExt app;
    RegisterConfigReceiverTask(ApplicationExt app){
        this.app = app;
    }
    @Override
    public void run() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
            app.configReceiver = new ConfigBroadcastReceiver();
            app.registerReceiver(app.configReceiver, intentFilter);

            // Only HARDKEYBOARDHIDDEN_YES skips the broadcast; both NO and UNDEFINED send it.
            if (app.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
                // 立即发送一次HARDWARE_KEYBOARD_PLUG_IN广播
                Intent intent = new Intent("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN");
                app.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
