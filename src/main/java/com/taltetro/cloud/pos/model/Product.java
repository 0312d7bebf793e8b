/*
 * Product record whose equality and hash depend on code alone, so two products with the same code
 * count as one in hash-based collections, whatever their id, name or price.
 */
package com.taltetro.cloud.pos.model;

// 商品信息
public final class Product {
	
	public long id;
	public String code;
	public String name;
	public String unit;
	public String category;
	public double salePrice = 0;
	public boolean disabled = false;
	public SaleStatus status = SaleStatus.NORMAL;
	public String remark = "";
	
	@Override
	public final boolean equals(Object o) {
		boolean rst = false;
		if (o instanceof Product) {
			Product product = (Product)o;
			// This object's code must be non-null or the call throws NullPointerException; a null
			// code on the other product just gives false.
			if (code.equals(product.code)) {
				rst = true;
			}
		} 
		
		return rst;
	}
	
	/**
	 * Hash depends on code alone, matching equals.
	 */
	@Override
	public final int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
	
	/**
	 * Shows id, code, name and sale price only.
	 */
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ItemId:" + id).append(" ");
		sb.append("ItemCode:" + code).append(" ");
		sb.append("ItemName:" + name).append(" ");
		sb.append("SalePrice:" + salePrice);
		
		return sb.toString();
	}
}
