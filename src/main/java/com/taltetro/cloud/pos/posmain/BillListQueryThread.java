/*
 * Fetches the bill list for a bill number and date range on a background thread and hands it to
 * the dialog's handler. It adds BillNo, BeginDate and EndDate to the common request parameters and
 * posts them through HttpApi.requestWithTenant. Each returned bill becomes a BillInfo holding only
 * number, operation date and sale status, and the list is sent as what=1000 with arg1=1 so the
 * handler repopulates the list.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.util.HttpApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询单据列表
 * 
 */

final class BillListQueryThread extends Thread {
    final PosTransactionQueryDialog queryDialog;
	private final String beginDate;
	private final String endDate;
	private final String billNo;

    BillListQueryThread(PosTransactionQueryDialog view,
			String billNo, String beginDate, String endDate) {
		super();
        this.queryDialog = view;
		this.billNo = billNo;
		this.beginDate = beginDate;
		this.endDate = endDate;
	}

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = HttpApi.buildCommonParams();
            jsonObject
                    .put("BillNo", this.billNo);
            jsonObject.put("BeginDate",
                    this.beginDate);
            jsonObject.put("EndDate",
                    this.endDate);

            String queryURL = "api/clientbill/QueryBillMasters";// 单据列表
            JSONObject response = HttpApi.requestWithTenant(
                    queryDialog.mainActivity, queryURL, jsonObject, queryDialog.handler);

            int retCode = response.getInt("Code");
            // Only Code 0 leads to a list message; any other code sends nothing to the handler.
            if (retCode == 0) {
                JSONArray billsArray = response.getJSONArray("Bills");
                // An empty Bills array is sent with obj null, which the handler treats as no sales
                // records and uses to clear both the bill and detail lists.
                if (billsArray.length() == 0) {
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.arg1 = 1;
                    msg.obj = null;
                    queryDialog.handler.sendMessage(msg);
                    return;
                }
                List<BillInfo> bills = new ArrayList<BillInfo>();

                for (int i = 0; i < billsArray.length(); i++) {
                    BillInfo billInfo = new BillInfo();
                    JSONObject jsonObj = billsArray.getJSONObject(i);

                    // Every entry must carry BillNo, OperDate and SaleStatus; a missing key throws
                    // JSONException, and the whole list is dropped in favour of the error message.
                    billInfo.billNo = jsonObj
                            .getString("BillNo");
                    billInfo.operDate = jsonObj
                            .getString("OperDate");
                    billInfo.saleStatus = jsonObj
                            .getInt("SaleStatus");

                    bills.add(billInfo);
                }
                // 刷新单据列表界面
                Message msg = new Message();
                msg.what = 1000;
                msg.arg1 = 1;
                msg.obj = bills;

                queryDialog.handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // 给主线程发异常信息
            Message msg = new Message();
            // what=1002 makes the handler dismiss the progress indicator and toast obj.toString(),
            // so obj must be non-null.
            msg.what = 1002;
            msg.obj = "请求异常";
            queryDialog.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // 给主线程发异常信息
            Message msg = new Message();
            // Any other failure takes the same path, including a null response, which throws on
            // getInt above.
            msg.what = 1002;
            msg.obj = "请求异常";
            queryDialog.handler.sendMessage(msg);
        }
    }
}
