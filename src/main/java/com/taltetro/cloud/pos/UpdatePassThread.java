/*
 * Background thread that sends a password change to the cloud service. It builds a JSON request
 * with app, tenant and session data plus both passwords encrypted by CloudUtil, and posts it. On a
 * non-null reply it stores the new password locally and reports code 1000 to the activity's
 * handler. Any exception is reported as code 1002 with its message.
 */
package com.taltetro.cloud.pos;

import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

final class UpdatePassThread extends Thread {
    final PassCodeActivity activity;
    private final String oldPass;
    private final String newPass;

    UpdatePassThread(PassCodeActivity passCodeActivity, String oldPass, String newPass) {
        this.activity = passCodeActivity;
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    @Override
    public final void run() {
        try {
            CloudUtil cloud = new CloudUtil(activity);
            JSONObject reqObject = new JSONObject();
            reqObject.put("AppName",cloud.AppName());
            reqObject.put("PKV",cloud.PKV());// PKV
            reqObject.put("TenantCode", cloud.RequestTenantCode());
            reqObject.put("SessionKey", cloud.RequestSessionKey());
            reqObject.put("OldPass",cloud.UsrEncrypt(oldPass));
            reqObject.put("NewPass",cloud.UsrEncrypt(newPass));
            // The handler is passed along with the request; when the reply is null, this thread
            // sends no message of its own.
            JSONObject resObject = HttpApi.requestWithTenant(activity, "api/clientsystem/updatepass", reqObject, activity.handler);

            if (resObject != null) {
                // The password is sent encrypted but saved here as typed.
                PosDatabase.saveSysParm("OperatorPwd", newPass);
                // the offline upload logs in again with it
                ((ApplicationExt) activity.getApplication()).token = newPass;
                Message msg = new Message();
                msg.what = 1000;
                activity.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.getMessage();
            activity.handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
}
