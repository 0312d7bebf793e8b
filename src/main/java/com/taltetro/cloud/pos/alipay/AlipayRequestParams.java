package com.taltetro.cloud.pos.alipay;

/** The content of an Alipay barcode pay or refund that AliUtil2 sends to the cloud. */
public class AlipayRequestParams {
	public String authCode;
	public String body;
	public String discountableAmount;
	public String operatorId;
	public String outTradeNo;
	public String subject;
	public String timeoutExpress;
	public String totalAmount;
	public String undiscountableAmount;
	public String outRequestNo;
	public String refundAmount;
}
