/*
 * Holds the state of a pay query: the request, amount, flags, wait dialog and three handlers
 * shared with its listener classes. buildQueryJson serializes a ScanRequestInfo, startWorker
 * launches PayQueryThread2 on it, and resetWaitDialog clears the dialog reference.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class AliUtil {
    private static AliUtil instance = null;
	Context context;
	public double amount = 0.00;
	public PayListener payment = null;
	boolean querying = false;
	boolean running = true;
	AliPayWaitDialog waitDialog = null;
	ScanRequestInfo payRequest = null;
	/**
	 * AliUtilHandler calls the no-argument Handler constructor, so AliUtil must be created on a
	 * thread with a Looper, whose queue then runs its messages.
	 */
	private Handler queryHandler = new AliUtilHandler(this);
	Handler failureHandler = new AliUtilMessageHandler(this);
	Handler refundHandler = new AliUtilNoopHandler(this);
	
	public AliUtil(Context currentContext) {
	    context = currentContext;
	}

	static String buildQueryJson(ScanRequestInfo request) throws JSONException {
	    JSONObject jsonObj = new JSONObject();
	    jsonObj.put("app_name", request.appName);
	    jsonObj.put("bar_code", request.barCode);
	    jsonObj.put("order_title", request.orderTitle);
	    jsonObj.put("version", request.version);
	    jsonObj.put("out_request_no", request.outRequestNo);
	    jsonObj.put("request_data", request.requestData);
	    jsonObj.put("softdog_id", request.softdogId);
	    return jsonObj.toString();
	}

	static void startWorker(AliUtil util) {
	    new PayQueryThread2(util).start();
	}

	static void resetWaitDialog(AliUtil util) {
	    util.waitDialog = null;
	}
}
