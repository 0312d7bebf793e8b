/*
 * Turns a connectivity change into an app-level broadcast. It checks whether an active network
 * exists and is both available and connected, then sends the "net_work_status_action" intent with
 * that result in the boolean extra "flag".
 */
package com.taltetro.cloud.pos.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkStatusReceiver extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//获取联系管理器
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean netWorkFlag = false;

		// With no active network, getActiveNetworkInfo returns null and the flag stays false, so a
		// missing network counts as offline.
		if (mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isAvailable()
				&& mConnectivityManager.getActiveNetworkInfo().isConnected()) {
			netWorkFlag = true;
		} else {
			netWorkFlag = false;
		}

		Intent wifiIntent = new Intent();
		wifiIntent.setAction("net_work_status_action");
		wifiIntent.putExtra("flag",netWorkFlag);
		context.sendBroadcast(wifiIntent);
	}
	
}
