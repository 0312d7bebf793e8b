/*
 * Sends a member password change to the server on its own thread. The request starts from the
 * dialog's common header and adds the member id and both passwords, each passed through
 * UsrEncrypt. It is then posted to the member password update endpoint. A non-null reply sends
 * message 15 to the dialog's handler. A null reply sends nothing from here, and a JSONException is
 * swallowed.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltetro.cloud.pos.util.HttpApi;

final class PasswordUpdateThread extends Thread {

    final ChangePasswordDialog owner;

    private final String oldPass;

    private final String newPass;

    PasswordUpdateThread(ChangePasswordDialog mChangePasswordDialog, String oldPass, String newPass) {
        this.owner = mChangePasswordDialog;
        this.oldPass = oldPass;
        this.newPass = newPass;
    }

    @Override
    public final void run() {
        try {
            JSONObject params = ChangePasswordDialog.buildRequestHeader(owner);
            // The member id is sent as lowercase hex, so 255 becomes "ff".
            params.put("HexMemberId", Long.toHexString(owner.memberId));
            params.put("OldPass", owner.cloudUtil.UsrEncrypt(oldPass));
            params.put("NewPass", owner.cloudUtil.UsrEncrypt(newPass));
            JSONObject result = HttpApi.requestWithTenant(owner.context, "api/clientmember/memberpasswordupdate", params, owner.handler);
            if (result != null) {
                Message message = owner.handler.obtainMessage();
                message.what = 15;
                owner.handler.sendMessage(message);
            }
        } catch (JSONException e) {
            ;
        }
    }

}
