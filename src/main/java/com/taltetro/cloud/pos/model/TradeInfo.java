/*
 * Trade record that combines payment, customer, shop and address details with member data and
 * category discount settings. The sync, print and closed flags default to "N", voided to false,
 * retryCount to 0 and tradeStatus to "0". Member balance and hex id hold the values read with the
 * member, and the category fields carry a scheme, a short discount rate and score and saving flags
 * that default to "N".
 */
package com.taltetro.cloud.pos.model;

/**
 * 交易记录
*/
public final class TradeInfo {
	
	public long id = 0;
	public String customerCode;
	public String customerName;
	public String cardNo;
	public String payType;
	public String payRemark;
	public String operatorName;
	public String syncFlag = "N";	
	public String printFlag = "N";
	public int itemCount;
	public int retryCount = 0;	
	public short level;
	public Boolean voided = false;
	public String shopCode;
	public long createTime;
	public String phone;
	public String closedFlag = "N"; 
	public String tradeStatus = "0";
	public String memo;
	public String address;
	/** 会员信息, stored in the BillInfo member columns; id is MemberId. */
	public String memberCode;
	public String memberCardNo;
	public String memberName;
	public String memberPhone;
	public String birthday;
	public int accountScore;
	/** 会员储值余额 (SavingRemainAmt as the member was read) */
	public String balance;
	/** 会员的 HexMemberId（查询单据时读到的） */
	public String hexMemberId;
	public long categoryId;
	public String categoryCode;
	public String categoryName;
	public String scheme;
	public short discountRate;
	public String isCountScore = "N";
	public String isSaving = "N";
			
}
