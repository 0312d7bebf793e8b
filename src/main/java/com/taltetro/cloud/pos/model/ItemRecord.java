package com.taltetro.cloud.pos.model;

/**
 * 促销商品: a row of PromotionItems. The values are kept as the server sends them, as text.
 */
public final class ItemRecord {
	public long id;
	public String tenantId;
	public String branchId;
	public String sheetNo;
	public String modeType;
	/** MemberCategoryId: which members the promotion is limited to. */
	public String promoLimit;
	public String itemId;
	public String itemCode;
	public String itemName;
	public String categoryId;
	public String scopeType;
	public String originalPrice;
	public String specialPrice;
	public String discount;
	public String beginDate;
	public String endDate;
	public String beginTime;
	public String endTime;
	public String week;
	public int isOneSendOne;
	public int status;
}
