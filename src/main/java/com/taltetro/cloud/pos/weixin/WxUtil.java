package com.taltetro.cloud.pos.weixin;

import android.content.Context;
import android.os.Handler;

import com.taltetro.cloud.pos.util.CommonUtils;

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
	/** The pending refund's number; empty while the pending request is a micropay. */
	String refundNo = "";

	public WxUtil(Context context) {
		this.context = context;
	}

	/** Pays money (yuan) with the buyer's auth code; the out trade no is orderPrefix followed by the time. */
	public final void startMicropay(String authCode, String money, String orderPrefix) {
		this.authCode = authCode.trim();
		this.totalAmount = Math.abs(CommonUtils.parseDoubleSafe(money));
		this.outTradeNo = orderPrefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		this.refundNo = "";
		tradeSuccess = false;
		resumeQuery(this);
	}

	/** Refunds money (yuan) of the trade outTradeNo; success reaches cancelCallback. */
	final void startRefund(String outTradeNo, String money) {
		this.outTradeNo = outTradeNo;
		this.totalAmount = Math.abs(CommonUtils.parseDoubleSafe(money));
		this.refundNo = outTradeNo + "-" + System.currentTimeMillis();
		resumeQuery(this);
	}

	static void resetPayState(WxUtil util) {
		util.waitDialog = null;
	}

	/**
	 * Sends the pending micropay or refund (again): the cloud answers a trade or refund number it
	 * has settled already with what it settled.
	 */
	static void resumeQuery(WxUtil util) {
		util.querying = true;
		new WxTradeThread(util, util.failureHandler, 1392778992).start();
	}

	/** Refunds the whole settled trade; closes it with 1392778998. */
	static void cancelTrade(WxUtil util) {
		util.refundNo = util.outTradeNo + "-" + System.currentTimeMillis();
		new WxTradeThread(util, util.payHandler, 1392778998).start();
	}
}
