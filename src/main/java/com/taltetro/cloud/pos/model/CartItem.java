/*
 * Holds one cart line's id, name, price, quantity, tenant and selection flag, and makes
 * field-by-field copies through clone.
 */
package com.taltetro.cloud.pos.model;

/**
 * 购物车中商品数据信息
 */
public final class CartItem implements Cloneable {
	
	public long id = 0;
	public String name;
	public double price;
	public long quantity = 0;
	public boolean selected = false;
	public long tenantId;
	
	public final CartItem copy() {
		CartItem cartItem = null;
		
		try {
			// The class implements Cloneable, so super.clone returns a shallow copy; every field
			// is a primitive or a String, so the copy shares nothing mutable.
			cartItem = (CartItem) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		
		return cartItem;
	}
	
	@Override
	public final Object clone() {
		return copy();
	}
}
