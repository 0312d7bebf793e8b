/*
 * Checks one bill with the server on a background thread. The run bumps the activity's queryPage,
 * then posts BillNo with the common parameters to the bill check endpoint through
 * requestWithTenant. When the reply holds a Bill object, its OperDate is passed to
 * saveBillToPending; otherwise message 1002 goes to mainHandler. A null reply ends the run, and
 * any exception is only printed.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import org.json.JSONObject;

import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;

/**
 * 单据查询线程
 */
final class BillCheckThread extends Thread {

    final PosMainActivity activity;

    private final String billNo;

    /**
     * @param billNo 单据编号
     */
    BillCheckThread(PosMainActivity activity, String billNo) {
        this.activity = activity;
        this.billNo = billNo;
    }

    @Override
    public final void run() {
        try {
            // Incremented before the request, so every run counts even when the request fails.
            activity.queryPage = activity.queryPage + 1;

            JSONObject params = HttpApi.buildCommonParams();
            params.put("BillNo", billNo);
            JSONObject result = HttpApi.requestWithTenant(activity,
                    "api/clientbill/billcheckquery", params, activity.mainHandler);
            if (result != null) {
                LogUtil.info("单据查询----> " + result.toString());
                if (!result.isNull("Bill")) {
                    JSONObject bill = result.getJSONObject("Bill");
                    activity.saveBillToPending(bill.getString("OperDate"));
                } else {
                    Message message = activity.commitHandler.obtainMessage(1002, " ");
                    // Sending through mainHandler makes mainHandler the message's target, even
                    // though it was obtained from commitHandler.
                    activity.mainHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
