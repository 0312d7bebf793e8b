/*
 * Background thread that sends a single cashier grant request. The request holds the app and
 * session details from CloudUtil, the operator code, the encrypted password, the dialog's mode
 * code and its discount rate. A non-null response posts what 1000 to the dialog's handler, and any
 * exception posts 1002 with the exception message.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

final class GrantThread extends Thread {
    final GrantDialog dialog;
    private final String operatorCode;
    private final String password;

    GrantThread(GrantDialog grantDialog, String operator, String pwd) {
        this.dialog = grantDialog;
        this.operatorCode = operator;
        this.password = pwd;
    }

    @Override
    public void run() {
        try {
            CloudUtil cloudUtil = new CloudUtil(this.dialog.getContext());
            JSONObject jsonGrant = new JSONObject();
            jsonGrant.put("AppName", cloudUtil.AppName());
            jsonGrant.put("PKV", cloudUtil.PKV());
            jsonGrant.put("TenantCode", cloudUtil.RequestTenantCode());
            jsonGrant.put("SessionKey", cloudUtil.RequestSessionKey());
            jsonGrant.put("OperatorCode", this.operatorCode);
            jsonGrant.put("Password", cloudUtil.UsrEncrypt(this.password));
            jsonGrant.put("PosGrant", this.dialog.mode.getCode());
            jsonGrant.put("DiscountRate", this.dialog.discountRate);
            // When this returns null the thread posts nothing itself, so clearing the progress
            // then rests on whatever requestWithTenant sends to the handler.
            if (HttpApi.requestWithTenant(this.dialog.getContext(), "api/clientsystem/cashiergrant", jsonGrant, this.dialog.handler) != null) {
                Message msg = new Message();
                msg.what = 1000;
                this.dialog.handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            Message msg1 = new Message();
            msg1.what = 1002;
            // The message can be null, and GrantHandler turns it into text with String.valueOf,
            // which shows "null" in that case.
            msg1.obj = ex.getMessage();
            this.dialog.handler.sendMessage(msg1);
            ex.printStackTrace();
        }
    }
}
