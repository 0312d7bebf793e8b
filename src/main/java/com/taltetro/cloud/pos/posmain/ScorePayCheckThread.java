/*
 * Background thread that asks the server to check a score payment for the dialog's member. It
 * sends the member id in hex, the encrypted password, payScore and the card number, with an empty
 * pay amount. On a non-null response it posts what 16, the case that records the score payment.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class ScorePayCheckThread extends Thread {
    final ValueCardPayDialog dialog;

    ScorePayCheckThread(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void run() {
        long hexMemberId;
        String cardNo;
        // A JSONException while building the request ends the thread without posting a message.
        try {
            // The card number comes from the same source as the id: member's itemCode, otherwise
            // memberInfo's memberCardNo.
            if (this.dialog.member != null) {
                hexMemberId = this.dialog.member.id;
                cardNo = this.dialog.member.itemCode;
            } else {
                hexMemberId = this.dialog.memberInfo.id;
                cardNo = this.dialog.memberInfo.memberCardNo;
            }
            String password = this.dialog.passwordInput.getText().toString().trim();
            JSONObject json = ValueCardPayDialog.buildRequestParams(this.dialog);
            json.put("HexMemberId", Long.toHexString(hexMemberId));
            // IsCheckScore true with an empty PayAmount marks this as a score check, unlike
            // CardPayCheckThread, which sends false together with the amount.
            json.put("IsCheckScore", true);
            json.put("Password", this.dialog.cloudUtil.UsrEncrypt(password));
            json.put("PayAmount", "");
            json.put("PayScore", new StringBuilder(String.valueOf(this.dialog.payScore)).toString());
            json.put("SaleWay", "0");
            json.put("PayCardNo", cardNo);
            if (HttpApi.requestWithTenant(this.dialog.activity, "api/clientmember/MemberSavingPayCheck", json, this.dialog.handler) != null) {
                Message msgSuccess = this.dialog.handler.obtainMessage();
                msgSuccess.what = 16;
                this.dialog.handler.sendMessage(msgSuccess);
            }
        } catch (JSONException e) {
        }
    }
}
