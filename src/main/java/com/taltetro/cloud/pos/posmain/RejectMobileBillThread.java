/*
 * Rejects the owner's current mobile order on the cloud from a background thread. It posts the
 * bill number and the given pay type with app, tenant and session fields. On success it refreshes
 * the bill list, and it posts a result message tagged arg1 = 2 whether the server accepts or
 * refuses.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class RejectMobileBillThread extends Thread {
    RejectMobileBillThread(final FetchBillDialog owner, final int payType) {
        this.owner = owner;
        this.payType = payType;
    }

    @Override
    public void run() {

        String billNo = owner.currentBill.billNo;
        Log.i("PosmainFetchBillDialog", billNo);

        JSONObject json = new JSONObject();

        try {
            json.put("AppName", owner.cloudUtil.AppName());
            json.put("PKV", owner.cloudUtil.PKV());
            json.put("TenantCode", owner.cloudUtil.RequestTenantCode());
            json.put("SessionKey", owner.cloudUtil.RequestSessionKey());
            json.put("BillNo", billNo);
            // payType comes from the constructor; RejectOrderConfirmListener passes 1.
            json.put("PayType", payType);
            JSONObject jsPostResult = HttpApi.requestWithTenant(owner.context, "api/clientbill/rejectmobileorder", json, owner.messageHandler);
            Log.i("PosmainFetchBillDialog", "===jsonResponse = " + jsPostResult);
            // With a null response nothing is refreshed or posted from here.
            if (jsPostResult != null) {
                // optInt gives 0 for a missing Code, which is treated as success.
                if (jsPostResult.optInt("Code") == 0) {
                    owner.refreshBillListInternal();
                    Message msg = Message.obtain();
                    msg.what = 1505915069;
                    msg.arg1 = 2;
                    // The server's Message text is passed on; optString supplies a default when it
                    // is absent.
                    msg.obj = jsPostResult.optString("Message");
                    owner.messageHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1565902579;
                    msg.arg1 = 2;
                    msg.obj = new String("手机拒单失败");
                    owner.messageHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final FetchBillDialog owner;
    private final int payType;
}
