/*
 * Handles the dialog button by posting a message with what = 1 and arg1 = 1 to the activity's
 * bluetoothHandler, which decides what that message means.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.os.Message;

final class DialogOkClickListener implements android.content.DialogInterface.OnClickListener
{
	final SettingActivity activity;
	
	DialogOkClickListener(SettingActivity act)
	{
		activity = act;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
    	Message msg = activity.bluetoothHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = 1;
		activity.bluetoothHandler.sendMessage(msg);
    }
}
