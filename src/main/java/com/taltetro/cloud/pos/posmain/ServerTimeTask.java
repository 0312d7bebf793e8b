/*
 * Fetches server information in debug mode, off the UI thread. It sends tenant and session fields
 * to the getserverinfo endpoint, stores the returned CurrentZoneTime in the report dialog, and
 * posts message 12 so ReportHandler shows it in the end time view.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerTimeTask implements Runnable {
    final CashReportDialog dialog;

    ServerTimeTask(CashReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        CloudUtil cloudUtil = new CloudUtil(this.dialog.getContext());


        JSONObject jsonObject = new JSONObject();
        // If adding a field fails, the error is logged and the request is still sent with whatever
        // fields were added.
        try {
            jsonObject.put("AppName", cloudUtil.AppName());
            jsonObject.put("PKV", cloudUtil.PKV());
            jsonObject.put("TenantCode", cloudUtil.RequestTenantCode());
            jsonObject.put("SessionKey", cloudUtil.RequestSessionKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog's handler is passed along with the request, so messages about the request can
        // reach the UI thread.
        JSONObject jsonObj = HttpApi.requestWithTenant(this.dialog.getContext(), "api/clientsystem/getserverinfo", jsonObject, this.dialog.handler);
        // A null reply leaves serverZoneTime empty and sends no message, so the end time text
        // stays blank.
        if (jsonObj != null) {
            this.dialog.serverZoneTime = jsonObj.optString("CurrentZoneTime");

            // The text view is not touched on this worker thread. The update goes through message
            // 12 on the handler.
            Message msg = this.dialog.handler.obtainMessage();
            msg.what = 12;
            this.dialog.handler.sendMessage(msg);
        }
    }
}
