package com.taltetro.cloud.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Registered by RegisterConfigReceiverTask for configuration changes: when a hardware keyboard
 * is present it broadcasts HARDWARE_KEYBOARD_PLUG_IN, as the task does once at start.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
			context.sendBroadcast(new Intent("com.taltetro.cloud.pos.HARDWARE_KEYBOARD_PLUG_IN"));
		}
	}
}
