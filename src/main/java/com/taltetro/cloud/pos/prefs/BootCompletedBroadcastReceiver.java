/*
 * Starts the app's main activity when the device finishes booting, and ignores every other
 * broadcast action delivered to this receiver.
 */
package com.taltetro.cloud.pos.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.MainActivity;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("BootCompletedBroadcastReceiver", "BootCompletedBroadcastReceiver");
		String action = intent.getAction();
		// A null action or any action other than boot-completed returns here, so nothing is
		// launched.
		if (action == null 
				|| !TextUtils.equals(action, "android.intent.action.BOOT_COMPLETED") 
				)
			return;

		Log.d("BootCompletedBroadcastReceiver", "action: " + action);

		Intent i = new Intent(context, MainActivity.class);
		// The receiver's context is not an activity, so starting an activity from it needs the
		// new-task flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);         
		context.startActivity(i);
	}
}
