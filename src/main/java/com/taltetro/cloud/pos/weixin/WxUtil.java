package com.taltetro.cloud.pos.weixin;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 微信刷卡支付（付款码）
 * 
 *         步骤：
 *         1、把付款码和金额经云端提交微信刷卡支付（platform/api/clientwxpay/micropay）
 *         2、支付成功后调用cancelCallback；失败时由PayFailureHandler询问是否重试
 *         3、退款和撤销经云端退款（platform/api/clientwxpay/refund）
 */
public final class WxUtil {
	final Context context;
	/** The pay dialog that waits for this trade; null when none (e.g. the recharge dialog). */
	WxPayDialog waitDialog = null;
	boolean querying = false;
	boolean tradeSuccess = false;
	public CancelCallback cancelCallback = null;
	final Handler payHandler = new WxPayHandler(this);
	final Handler failureHandler = new PayFailureHandler(this);
	String authCode = "";
	String outTradeNo = "";
	double totalAmount = 0.00;

	public WxUtil(Context context) {
		this.context = context;
	}

	/** Pays money (yuan) with the buyer's auth code; the out trade no is orderPrefix followed by the time. */
	public final void startMicropay(String authCode, String money, String orderPrefix) {
		this.authCode = authCode.trim();
		this.totalAmount = Math.abs(com.taltetro.cloud.pos.util.CommonUtils.parseDoubleSafe(money));
		this.outTradeNo = orderPrefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		tradeSuccess = false;
		resumeQuery(this);
	}

	/** Refunds money (yuan) of the trade outTradeNo; success reaches cancelCallback. */
	final void startRefund(String outTradeNo, String money) {
		this.outTradeNo = outTradeNo;
		this.totalAmount = Math.abs(com.taltetro.cloud.pos.util.CommonUtils.parseDoubleSafe(money));
		querying = true;
		new WxTradeThread(this, false, failureHandler, 1392778992).start();
	}

	static void resetPayState(WxUtil util) {
		util.waitDialog = null;
	}

	/** Sends the pending micropay again: the cloud answers a trade it has settled already with that trade. */
	static void resumeQuery(WxUtil util) {
		util.querying = true;
		new WxTradeThread(util, true, util.failureHandler, 1392778992).start();
	}

	/** Refunds the whole settled trade; closes it with 1392778998. */
	static void cancelTrade(WxUtil util) {
		new WxTradeThread(util, false, util.payHandler, 1392778998).start();
	}
}
