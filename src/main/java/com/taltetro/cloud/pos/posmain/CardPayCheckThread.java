/*
 * Background thread that asks the server to check a value card payment for the dialog's member,
 * password and pay amount. On a non-null response it posts what 14 to the dialog's handler, which
 * is the case that records the payment.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class CardPayCheckThread extends Thread {
    final ValueCardPayDialog dialog;

    CardPayCheckThread(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void run() {
        try {
            // The id comes from member when it is set and from memberInfo otherwise. It is sent as
            // hex, so id 255 becomes "ff".
            long hexMemberId = this.dialog.member != null ? this.dialog.member.id : this.dialog.memberInfo.id;
            String password = this.dialog.passwordInput.getText().toString().trim();
            JSONObject json = ValueCardPayDialog.buildRequestParams(this.dialog);
            json.put("HexMemberId", Long.toHexString(hexMemberId));
            json.put("IsCheckScore", false);
            json.put("Password", this.dialog.cloudUtil.UsrEncrypt(password));
            json.put("PayAmount", new StringBuilder(String.valueOf(this.dialog.payAmount)).toString());
            json.put("PayScore", "0");
            json.put("SaleWay", "0");
            // requestWithTenant is also given the handler, so any failure reporting goes through
            // that call. A null result posts nothing from this thread.
            if (HttpApi.requestWithTenant(this.dialog.activity, "api/clientmember/MemberSavingPayCheck", json, this.dialog.handler) != null) {
                Message msgSuccess = this.dialog.handler.obtainMessage();
                msgSuccess.what = 14;
                this.dialog.handler.sendMessage(msgSuccess);
            }
        } catch (JSONException e) {
        }
    }
}
