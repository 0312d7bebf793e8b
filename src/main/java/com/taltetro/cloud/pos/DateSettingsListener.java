/*
 * Dialog button listener that opens the system date and time settings screen through the host
 * fragment of the given ResultHandler.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class DateSettingsListener implements DialogInterface.OnClickListener {
	final ResultHandler handler;
	DateSettingsListener(ResultHandler resultHandler) {
	    handler = resultHandler;
	}
	public void onClick(DialogInterface arg0, int arg1) {
	      Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
		  handler.host.startActivity(intent);
	  }
}
