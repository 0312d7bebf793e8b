package com.taltetro.cloud.pos.model;

/**
 * 离线单据: a row of NotNetBill, a bill saved while offline. done is N new, W upload failed,
 * Y uploaded, C return committed; only N bills are uploaded.
 */
public final class BillHeader {
	public String billNo;
	public String done = "N";
	public String clientCode;
	public int saleWay;
	public String saleMoney;
	public String hexMemberId;
	public String sourceHexId;
	public String sourceBillNo;
	public String cardNo;
	public int isTakeAway;
	public String date;
}
