/*
 * Answers a request with every table in the local database as JSON under Tables, along with Code 0
 * and a fixed Message. The ClientCode query parameter is split on underscores into tenant, branch
 * and table parts, which are stored in fields. The database query takes no arguments, so the list
 * that goes back is the same for any caller.
 */
package com.taltetro.cloud.pos.server;

import android.util.Log;

import com.http.server.RequestHandler;
import com.http.server.pool.QueryParser;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
 * 所有桌位管理Handler
 * 
 */
public final class AllTablesHandler implements RequestHandler {

	/**
	 * Set from the ClientCode parts on each call; a part missing from the current ClientCode keeps
	 * the value left by an earlier call.
	 */
	private String tenantCode;
	private String branchCode;
	private String tableId;

	@Override
	public final void handle(HttpRequest request, HttpResponse response) throws IOException {
		String pc = "";
		Map<String, String> params = QueryParser.parseParams(request);

		// 信息分组
		try {
			pc = params.get("ClientCode");
			String[] wp;
			// For ClientCode "T1_B2_7" the parts give tenantCode T1, branchCode B2 and tableId 7.
			wp = pc.split("_");
			if (wp.length > 0) {
				tenantCode = wp[0];
				if (wp.length > 1) {
					branchCode = wp[1];
					if (wp.length > 2) {
						tableId = wp[2];
					}
				}
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		JSONObject tables = new JSONObject();
		JSONArray jtables = new JSONArray();
		List<Table> table = new ArrayList<Table>();
		// A null or empty result leaves Tables as an empty array, and the reply still carries Code
		// 0.
		table = PosDatabase.queryTables();
		// 当数据库返回的桌位集合为空的时候返回空
		if (table == null || table.size() == 0) {
		} else {
			for (int k = 0; k < table.size(); k++) {
				JSONObject table2 = new JSONObject();
				// Each table has its own try, so a JSONException drops only that entry and the
				// other tables are still added.
				try {
					table2.put("Id", table.get(k).id);
					table2.put("Name", table.get(k).name);
					table2.put("AreaId", table.get(k).areaId);
					table2.put("Seats", table.get(k).seats);
					table2.put("CurrentSeats", table.get(k).currentSeats);
					table2.put("OpenDate", table.get(k).openDate);
					table2.put("Status", table.get(k).status);
					table2.put("UseStatus", table.get(k).useStatus);
					table2.put("MainTableId", table.get(k).mainTableId);
					table2.put("Memo", table.get(k).memo);
					jtables.put(table2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			tables.put("Tables", jtables);
			tables.put("Code", 0);
			tables.put("Message", "all TablesInfo");
			Log.i("AndServerTableHandler：", tables.toString());
			String jsString = tables.toString();
			response.setStatusCode(HttpStatus.SC_OK);
			response.setEntity(new StringEntity(jsString, "utf-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
