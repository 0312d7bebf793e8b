/*
 * Sends a pass code change request off the calling thread. It builds a JSON body with app, tenant
 * and session fields plus both pass codes passed through UsrEncrypt, posts it to the updatepass
 * endpoint, and reports back through the owner's handler.
 */
package com.taltetro.cloud.pos.customview;

import android.os.Message;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

/**
 * 改变密码线程
 *
 */
final class PassCodeUpdateThread extends Thread {
	final PassCodeSecurity security;

	private final String oldPass;
	private final String newPass;

	PassCodeUpdateThread(PassCodeSecurity passCodeSecurity, String oldKey,
			String newKey) {
		super();
		this.security = passCodeSecurity;
		oldPass = oldKey;
		newPass = newKey;
	}

	@Override
	public final void run() {
		try {
			CloudUtil cloud = new CloudUtil(security.getContext());
			JSONObject obj = new JSONObject();

			obj.put("AppName", cloud.AppName());
			obj.put("PKV", cloud.PKV());
			obj.put("TenantCode", cloud.RequestTenantCode());

			obj.put("SessionKey", cloud.RequestSessionKey());

			obj.put("OldPass", cloud.UsrEncrypt(oldPass));
			obj.put("NewPass", cloud.UsrEncrypt(newPass));

			JSONObject result = HttpApi.requestWithTenant(security.getContext(),
					"api/clientsystem/updatepass", obj, security.handler);
			// A null result sends nothing from here, so the success code 1000 goes out only for a
			// non-null reply.
			if (result == null) {
				return;
			}

			Message msg = new Message();
			msg.what = 1000;
			security.handler.sendMessage(msg);

		} catch (Exception e) {
			// Any exception becomes code 1002, with its message as msg.obj.
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			security.handler.sendMessage(msg);

			e.printStackTrace();
		}
	}
}
