package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies of the polling threads. 999 (OrderSyncThread): the bills the master queued for this
 * client since the last poll, in the form of the first fetch, so a reply that carries bills goes
 * on to the order handler, which stores them. 998 (TableSyncThread): the table that another
 * terminal opened or freed; an object without a name means none. A reply that names an exception
 * goes to the order handler too, which starts the reconnect.
 */
final class LocalServiceSyncHandler extends Handler {
    final LocalServiceClient owner;

    LocalServiceSyncHandler(LocalServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 999 && msg.what != 998) {
            return;
        }
        String result = msg.obj.toString();
        if (result.contains("Exception")) {
            owner.orderHandler.handleMessage(msg);
            return;
        }
        try {
            JSONObject reply = new JSONObject(result);
            if (msg.what == 999) {
                JSONArray bills = reply.optJSONArray("Bills");
                if (bills != null && bills.length() > 0) {
                    owner.orderHandler.handleMessage(msg);
                }
                return;
            }
            JSONArray tables = reply.optJSONArray("Tables");
            for (int i = 0; tables != null && i < tables.length(); i++) {
                JSONObject tableObject = tables.optJSONObject(i);
                if (tableObject == null || TextUtils.isEmpty(tableObject.optString("Name"))) {
                    continue;
                }
                Table table = new Table();
                table.id = tableObject.optLong("Id");
                table.areaId = tableObject.optLong("AreaId");
                table.mainTableId = tableObject.optLong("MainTableId");
                table.currentSeats = tableObject.optInt("CurrentSeats");
                table.seats = tableObject.optInt("Seats");
                table.status = tableObject.optInt("Status");
                table.useStatus = tableObject.optInt("UseStatus");
                table.memo = tableObject.optString("Memo");
                table.name = tableObject.optString("Name");
                table.openDate = tableObject.optString("OpenDate");
                PosDatabase.updateTable(table);
            }
        } catch (JSONException e) {
            // an empty reply: the master has not registered this client
            LogUtil.info("LocalServiceData---------------->同步无数据 " + msg.what);
        }
    }
}
