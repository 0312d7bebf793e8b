/*
 * Runs the salesman lookup off the UI thread. It builds a JSON header from the cloud session
 * values plus the entered code, posts it to the salesman query endpoint and stores the reply on
 * the dialog. Results reach the UI only through the dialog's handler.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class SalesmanQueryThread extends Thread{
	final SalesmanDialog dialog;

	SalesmanQueryThread(SalesmanDialog d) {
		dialog = d;
	}

	public final void run() {
		try {
			JSONObject header = new JSONObject();

			CloudUtil cloud = new CloudUtil(dialog.context);
			header.put("AppName", cloud.AppName());
			header.put("PKV", cloud.PKV());
			header.put("TenantCode", cloud.RequestTenantCode());
			header.put("SessionKey", cloud.RequestSessionKey());
			header.put("SalesmanCode", dialog.salesmanCode);

			// response is assigned before message 0 is sent, so the handler reads the new reply.
			// The handler is also passed to the request call.
			dialog.response = HttpApi.requestWithTenant(dialog.context, "api/clientbill/salesmanquery", header,
					dialog.handler);

			// A null response sends nothing from here.
			if (dialog.response != null) {
				Message m = new Message();
				m.what = 0;
				dialog.handler.sendMessage(m);
			}
		}
		catch (JSONException e) {
			// A header build failure becomes what -1 carrying the exception text.
			Message m = new Message();
			m.what = -1;
			m.obj = e.getMessage();
			dialog.handler.sendMessage(m);
		}
	}
}
