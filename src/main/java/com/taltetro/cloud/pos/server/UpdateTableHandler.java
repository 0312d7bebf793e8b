/*
 * Applies a table change posted as JSON to the local database. It then queues the table's name in
 * LocalServiceClient.sharedCache for each other connected client, and SynchronizeTableHandler
 * later hands that name out. A malformed body or a missing Data object gets 400, and any other
 * failure gets 500.
 */
package com.taltetro.cloud.pos.server;

import android.util.Log;

import com.http.server.RequestHandler;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.util.LocalServiceClient;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 修改桌位信息
 * 
 */
public final class UpdateTableHandler implements RequestHandler {

	@Override
	public final void handle(HttpRequest request, HttpResponse response) throws IOException {
		String requestBody = RequestBodyReader.readRequestBody(request);//获取client向service传来的json字符串

		Table table = new Table();
		try {
			JSONObject jsonobj = new JSONObject(requestBody);// 获取client发来的json字符串
			// Data itself is required, but every field inside it is optional: a missing number
			// becomes 0 and a missing string becomes empty.
			JSONObject dataJson = jsonobj.getJSONObject("Data");
			String pc = jsonobj.optString("ClientCode");
			String tableId = "";
			// The sender is the third part of ClientCode, so "T1_B2_7" gives 7, and that client is
			// skipped when notifications are queued.
			String[] wp = pc.split("_");
			if (wp.length > 2) {
				tableId = wp[2];
			}

			table.areaId = dataJson.optLong("AreaId");
			table.id = dataJson.optLong("Id");
			table.mainTableId = dataJson.optLong("MainTableId");
			table.currentSeats = dataJson.optInt("CurrentSeats");
			table.seats = dataJson.optInt("Seats");
			table.status = dataJson.optInt("Status");
			table.useStatus = dataJson.optInt("UseStatus");
			table.memo = dataJson.optString("Memo");
			table.name = dataJson.optString("Name");
			table.openDate = dataJson.optString("OpenDate");
			// Notifications are queued only after updateTable returns; if it throws, no client is
			// told about the change.
			PosDatabase.updateTable(table);
			//同步数据到其他客户端
			for (int i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
				//修改的用户不通知
				if (!ConnectServerHandler.connectedClientList.get(i).equals(tableId)) {
					// A later update overwrites a client's pending name, so a client that has not
					// yet synced sees only the newest table name.
					LocalServiceClient.sharedCache.put(ConnectServerHandler.connectedClientList.get(i),
							table.name);
				}
			}

			Log.i("AndServerUpdateTableHandler----->", dataJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		}

	}
}
