/*
 * Broadcast receiver that turns each intent's integer progress extra into a message on handler:
 * 200 carries the message extra, 100 carries the fullname extra, and every other value is sent as
 * code 10 with the progress in arg1.
 */
package com.taltetro.cloud.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ProgressReceiver  extends BroadcastReceiver {
	    public Handler handler;
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract the progress information
			Bundle extras = intent.getExtras();
			// A missing progress key reads as 0 and so takes the code 10 branch.
			int progress = extras.getInt("progress");
			Log.d("MyReceiver", progress + "");
			if (progress == 200) {
			    Message message = handler.obtainMessage();
	            message.what = 200;          
	            message.obj = extras.getString("message");
	            handler.sendMessage(message);
			} else if (progress == 100) {
			    Message message = handler.obtainMessage();
                message.what = 100;
                message.obj = extras.getString("fullname");
                handler.sendMessage(message);
			} else {
			    Message message = handler.obtainMessage();
			    message.what = 10;          
			    message.arg1 = progress;
			    handler.sendMessage(message);
			}
		}


}
