/*
 * Mutable holder for one currency or payment method record, with defaults such as a rate of 1 and
 * an empty code and name.
 */
package com.taltetro.cloud.pos.model;

/**
 * 货币信息
 */
public final class  CurrencyInfo {
	/** 货币代码 **/
	public String currencyCode;
	/** 货币名称 **/
	public String currencyName;
	public String currencyDescription;
	/** 排序号 **/
	public int sortNo;
	/** 是否储值使用 **/
	public String isRechargeUsed;
	/** 主键 **/
	public long id = 0;
	/** 租户ID **/
	public long tenantId = 0;
	/** 代码 **/
	public String code = "";
	/** 名称 **/
	public String name = "";
	/** 货币Id **/
	public long currencyId = 0;
	/** 货币汇率 **/
	public double currencyRate = 1;
	/** 支付类型 **/
	public String paymentType;
	/** 付款方式的分组 */
	public long groupId;


	@Override
	public String toString() {
		// currencyDescription, paymentType and groupId are left out of this string.
		return "Id: " + id
			+ ",TenantId: " + tenantId
			+ ",Code: " + code
			+ ",Name: " + name
			+ ",CurrencyId: " + currencyId
			+ ",CurrencyCode: " + currencyCode
			+ ",CurrencyName: " + currencyName
			+ ",CurrencyRate: " + currencyRate
			+ ",SortNo:" + sortNo
			+ ",IsReschargeUsed:" + isRechargeUsed;
	}
	
}
