/*
 * Sends a client the table that another client's update queued for it in
 * LocalServiceClient.sharedCache, then clears that pending entry. The third underscore-separated
 * part of ClientCode is the cache key, and its value is a table name. That name is looked up with
 * PosDatabase.queryTableByName and returned as a single-element Tables array with Code 0.
 */
package com.taltetro.cloud.pos.server;

import android.text.TextUtils;

import com.http.server.RequestHandler;
import com.http.server.pool.QueryParser;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 同步桌位基本信息
 * 
 */
public final class SynchronizeTableHandler implements RequestHandler {

	@Override
	public final void handle(HttpRequest request, HttpResponse response) throws IOException {
		// 客户端编号
		String clientCode = "";
		String tableId = "";

		try {
			Map<String, String> params = QueryParser.parseParams(request);
			clientCode = params.get("ClientCode");
			String[] wp = clientCode.split("_");
			if (wp.length > 2) {
				tableId = wp[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String name = "";
		Table table = null;

		// A missing key, a null name or an unknown table leaves table null, and the reply then
		// holds one empty object in Tables.
		if (LocalServiceClient.sharedCache.containsKey(tableId)) {
			name = (String) LocalServiceClient.sharedCache.get(tableId);
			if (name != null && !TextUtils.isEmpty(name)) {
				table = PosDatabase.queryTableByName(name);
			}
		}

		JSONObject tables = new JSONObject();
		JSONArray jTable = new JSONArray();
		JSONObject table1 = new JSONObject();
		try {

			if (table != null) {
				table1.put("AreaId", table.areaId);
				table1.put("CurrentSeats", table.currentSeats);
				table1.put("Id", table.id);
				table1.put("MainTableId", table.mainTableId);
				table1.put("Memo", table.memo);
				table1.put("Name", name);
				// A stored OpenDate of the literal text "null" becomes a null put, which leaves
				// OpenDate out of the object.
				if ("null".equals(table.openDate)) {
					table1.put("OpenDate", null);
				} else {
					table1.put("OpenDate", table.openDate);
				}
				table1.put("Seats", table.seats);
				table1.put("Status", table.status);
				table1.put("UseStatus", table.useStatus);
			}

			jTable.put(table1);
			tables.put("Tables", jTable);
			tables.put("Code", 0);
			tables.put("Message", "Synchronize TablesInfo");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtil.info("同步桌位SynchronizeTable---> " + tables.toString());

		response.setStatusCode(HttpStatus.SC_OK);
		String jsString = tables.toString();
		response.setEntity(new StringEntity(jsString, "utf-8"));

		// 同步完成,并关闭该链接
		synchronized (LocalServiceClient.sharedCache) {
			// The entry is cleared only if it still holds the name read above. If an update stored
			// a newer name in the meantime, that name is kept for the next request. Locking the
			// map makes the check and the clear a single step for other code that locks the same
			// map.
			if (TextUtils.equals(name, (String) LocalServiceClient.sharedCache.get(tableId))) {
				LocalServiceClient.sharedCache.put(tableId, null);
			}
		}
	}
}
