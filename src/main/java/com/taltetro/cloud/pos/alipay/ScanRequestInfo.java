package com.taltetro.cloud.pos.alipay;

/** A pay-server status query: the fields PayDialog and AliUtil send, and the amount the result reports. */
public class ScanRequestInfo {
	public String appName;
	public String barCode;
	public String orderTitle;
	public String version;
	public String outRequestNo;
	public String requestData;
	public String softdogId;
	public double totalAmount;
	public double payAmount;
}
