package com.taltetro.cloud.pos.alipay;

/** What a pay-server status query answers: success flags and the trade numbers. */
public class TradeResult {
	public String isSuccess;
	public String resultCode;
	public String tradeNo;
	public String outTradeNo;
}
