/*
 * Background thread that sends one micropay or refund request for the WxUtil it was given. On a
 * micropay it stores the cloud's trade number and amount back on that WxUtil. On success it sends
 * successWhat to payHandler. Exceptions go to errorHandler as message 1001 with the exception
 * text. resumeQuery hands it failureHandler and cancelTrade hands it payHandler.
 */
package com.taltetro.cloud.pos.weixin;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

/**
 * 微信支付请求线程
 * 
 *         步骤：
 *         1、向云端提交刷卡支付或退款，成功时向WxPayHandler发送成功消息，失败信息由errorHandler接收
 */
final class WxTradeThread extends Thread {
	private final WxUtil owner;
	private final Handler errorHandler;
	private final int successWhat;

	WxTradeThread(WxUtil owner, Handler errorHandler, int successWhat) {
		this.owner = owner;
		this.errorHandler = errorHandler;
		this.successWhat = successWhat;
	}

	@Override
	public final void run() {
		try {
			JSONObject params = HttpApi.buildCommonParams();
			params.put("sub_mch_id", PosDatabase.getSysParm("wx_sub_mch_id", ""));
			params.put("out_trade_no", owner.outTradeNo);
			// The fee is sent in cents and rounded rather than truncated. For example 0.29 * 100
			// is 28.999999999999996, which rounds to 29 but would truncate to 28.
			long fee = Math.round(owner.totalAmount * 100);
			// An empty refundNo means a micropay; startMicropay clears it and startRefund and
			// cancelTrade set it.
			boolean pay = owner.refundNo.length() == 0;
			if (pay) {
				params.put("auth_code", owner.authCode);
				params.put("body", PosDatabase.getSysParm("TenantName", "") + "-" + PosDatabase.getSysParm("BranchName", ""));
				params.put("total_fee", fee);
			} else {
				params.put("out_refund_no", owner.refundNo);
				params.put("refund_fee", fee);
			}
			JSONObject ret = HttpApi.requestApi(owner.context,
					pay ? "platform/api/clientwxpay/micropay" : "platform/api/clientwxpay/refund", params, errorHandler);
			// A null answer ends the thread with no success message.
			if (ret == null)
				return;
			if (pay) {
				JSONObject result = ret.getJSONObject("WxPayResult");
				// The cloud's values replace the local ones; a total_fee of 1230 becomes 12.3.
				owner.outTradeNo = result.getString("out_trade_no");
				owner.totalAmount = result.getLong("total_fee") / 100.0;
				owner.tradeSuccess = true;
			}
			owner.payHandler.sendEmptyMessage(successWhat);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = errorHandler.obtainMessage(1001, e.toString());
			errorHandler.sendMessage(msg);
		}
	}
}
