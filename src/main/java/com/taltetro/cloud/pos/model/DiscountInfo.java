/*
 * Discount record whose rate defaults to 100, with enabled and checked flags held as strings that
 * default to "N".
 */
package com.taltetro.cloud.pos.model;

/**
 *  商品折扣
 */
public final class DiscountInfo {
	
	public long id = 0;
	public String code = null;
	public String name = null;
	public short discountRate = 100;
	public String enabled = "N";
	public String checked = "N";
	public String scheme;
	public String isCountScore;
}
