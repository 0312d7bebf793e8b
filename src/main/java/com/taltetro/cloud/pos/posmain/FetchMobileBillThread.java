/*
 * Commits the owner's current bill to the cloud on a background thread. It wraps the bill JSON
 * from FetchBillDialog.toJson with app, tenant and session fields and posts it. On success it
 * refreshes the bill list and then tells messageHandler; a non-zero code sends a failure message
 * instead.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class FetchMobileBillThread extends Thread {
    FetchMobileBillThread(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.i("PosmainFetchBillDialog", owner.currentBill.billNo);

        JSONObject json = new JSONObject();
        JSONObject jsPostBill = FetchBillDialog.toJson(owner, owner.currentBill);

        try {
            json.put("AppName", owner.cloudUtil.AppName());
            json.put("PKV", owner.cloudUtil.PKV());
            json.put("TenantCode", owner.cloudUtil.RequestTenantCode());
            json.put("SessionKey", owner.cloudUtil.RequestSessionKey());
            json.put("Bill", jsPostBill);
            // A null response sends no message from here; HttpApi is also handed messageHandler.
            JSONObject jsPostResult = HttpApi.requestWithTenant(owner.context, "api/clientbill/commit", json, owner.messageHandler);
            Log.i("PosmainFetchBillDialog", "===jsonResponse = " + jsPostResult);
            if (jsPostResult != null) {
                // optInt returns 0 when Code is absent, so a response without Code counts as
                // success.
                if (jsPostResult.optInt("Code") == 0) {
                    // The refresh runs on this thread and finishes before the success message is
                    // posted.
                    owner.refreshBillListInternal();
                    Message msg = Message.obtain();
                    msg.what = 1505915069;
                    msg.arg1 = 1;
                    owner.messageHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1565902579;
                    msg.obj = new String("手机接单失败");
                    owner.messageHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final FetchBillDialog owner;
}
