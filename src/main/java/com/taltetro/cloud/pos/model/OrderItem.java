/*
 * One line of an order, tied to its order by orderId, with item details, gift and status flags and
 * its own freshly created DiscountInfo.
 */
package com.taltetro.cloud.pos.model;

/**
 * 订单商品明细
 */
public final class OrderItem {
	
	public long id;
	public int sortNo; 
	public long orderId;
	public String itemCode;
	public String itemName;
	public String categoryName;
	public int quantity;
	public String specText = "";
	public String unit;
	public String barcode;
	public String taxCode = "0";
	public short flag = 0;
	public String extraText = "";
	public String statusFlag = "N";
	public Boolean giftFlag = false;
	public DiscountInfo discount = new DiscountInfo();
}
