/*
 * Turns salesman query results into UI on the dialog's handler thread. what 0 parses the stored
 * response into a NamedCode for the listener and then closes the dialog. what -1, 1001 and 1002
 * show obj as a toast. Every handled case first dismisses the progress indicator.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.NamedCode;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.InvalidParameterException;

final class SalesmanHandler extends Handler {
	final SalesmanDialog dialog;

	SalesmanHandler(SalesmanDialog d) {
		dialog = d;
	}

	public final void handleMessage(Message m) {
		switch (m.what) {
			case 0:
			{
				ProgressUtil.dismiss(dialog.context);

				try { 
					JSONObject json = dialog.response.getJSONObject("Salesman");
					NamedCode salesman = new NamedCode();
					// Id, Code and Name are all required; a missing key raises a JSONException,
					// handled below.
					salesman.id = json.getLong("Id");
					salesman.code = json.getString("Code");
					salesman.name = json.getString("Name");

					if (dialog.listener != null) {
						dialog.listener.onSalesmanSelected(salesman);
					}
					else {
						throw new InvalidParameterException("You must implement OnSalemanSuccessListener");
					}
				} 
				catch (JSONException e) {
					// A parse failure is reposted as what -1 so its text is shown as a toast. That
					// message is handled after this one, when the dialog is already dismissed.
					Message message = new Message();
					message.what = -1;
					message.obj = e.getMessage();
					dialog.handler.sendMessage(message);
				}

				dialog.dismiss();
			}
			break;
			
			case -1 :
			case 1001 :
			case 1002 :
			{
				ProgressUtil.dismiss(dialog.context);
				// obj must be non-null for every message sent with these codes.
				ToastUtil.show(dialog.context, m.obj.toString(), 3);
			}
			break;
		}
	}
}
