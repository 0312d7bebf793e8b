/*
 * Keeps the cart in static shared state: a list of CartItem and a map from each item's id string
 * to its list position, built by rebuildIndex after PosDatabase.queryFlavors runs on the list.
 * rebuildIndex must run before the code-based lookups, which split a comma-separated id list and
 * resolve each id through the map. selectItems marks the live items selected and returns copies,
 * and joinSelectedIds and sumSelected then read the selection flags from such a list.
 */
package com.taltetro.cloud.pos.model;

import android.text.TextUtils;

import com.taltetro.cloud.pos.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *  购物车数据管理
 */
public final class CartManager {
	
	static List items = new ArrayList();
	/**
	 * Maps the id as a decimal string to an Integer index into items, so it is valid only while
	 * items keeps the order it had at the last rebuild.
	 */
	static HashMap indexByCode = new HashMap();
	/**
	 * Discount percent shared across calls; 100 means no discount, and each describeItems call
	 * overwrites it before using it.
	 */
	static int discountRate = 100;
	
	/**
	 *  勾选商品个数
	 */
	public static int countSelected() {
		int count = 0;
		for (CartItem cartItem : (List<CartItem>) items) {
			if (cartItem.selected) {
				count++;
			}
		}
		
		return count;
	}
	
	public static String describeItems(String codes, double quantity, SaleFlow flow, List allFlows, int itemCount) {
		// A changed price or a zero original price gives 100; otherwise the rate is price over
		// original price, e.g. 8 / 10 * 100 = 80.
		if (flow.isChangePrice) {
			discountRate = 100;
		}
		else {
			if (flow.originalPrice == 0) {
				discountRate = 100;
			}
			else {
				discountRate = CommonUtils.toInt(CommonUtils.roundDecimal(flow.price / flow.originalPrice * 100, 2));
			}

			// A type 3 flow takes its rate from the type 2 flow at the same position instead; if
			// several match, the last one in allFlows wins.
			if (flow.type == 3) {
				for (SaleFlow saleFlow : (List<SaleFlow>) allFlows) {
					if (saleFlow.position == flow.position && saleFlow.type == 2) {
						if (saleFlow.isChangePrice) {
							discountRate = 100;
						}
						else if (saleFlow.originalPrice == 0) {
							discountRate = 100;
						}
						else {
							discountRate = CommonUtils.toInt(CommonUtils.roundDecimal(saleFlow.price / saleFlow.originalPrice * 100, 2));
						}
					}
				}
			}
		}
		
		String[] itemCode = codes.split(",");
		
		StringBuilder sb = new StringBuilder();
		for (String code : itemCode) {
			if (!TextUtils.isEmpty(code)) {
				// Each non-empty code must be in the index; a missing one makes get return null,
				// and unboxing it throws NullPointerException.
				int index = (Integer) indexByCode.get(code);
				CartItem cartItem = (CartItem) items.get(index);
				if (cartItem.price > 0) {
					// With one item only the name is shown; otherwise the amount is price times
					// quantity times rate, e.g. 5 * 2 * 80 / 100 = 8, rounded to two places.
					if (itemCount == 1) {
						sb.append(cartItem.name).append(" "); 
					}
					else {
						sb.append(cartItem.name + "(" + CommonUtils.roundDecimal(cartItem.price * quantity * discountRate / 100, 2) + ")").append(" ");
					}
				}
				else {
					sb.append(cartItem.name).append(" ");
				}
				
			}
		}
		
		return sb.toString();
	}
	
	public static String joinSelectedIds(List allItems) {
		StringBuilder sb = new StringBuilder();
		for (CartItem item : (List<CartItem>) allItems) {
			if (item.selected) {
				sb.append(item.id).append(",");
			}
		}

		// Removes the trailing comma, so "3,7," becomes "3,7"; with nothing selected the result is
		// empty.
		if (sb.indexOf(",") != -1) {
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		
		return sb.toString();
	}
	
	public static List selectItems(String codes) {
		// Clears every flag first so that only the listed codes end up selected.
		for (CartItem cartItem :  (List<CartItem>)items) {
			cartItem.selected = false;
		}
		
		List<CartItem> copyItems = new ArrayList<CartItem>();
		String[] itemCode = codes.split(",");
		for (String code : itemCode) {
			if (!TextUtils.isEmpty(code)) {
				int index = (Integer) indexByCode.get(code);
				CartItem cartItem = (CartItem) items.get(index);
				cartItem.selected = true;
			}
		}
		
		// Copies every item, selected or not, so callers can change the returned list without
		// touching the cart.
		for (CartItem cartItem :  (List<CartItem>)items) {
			copyItems.add(cartItem.copy());
		}
		
		return copyItems;
	}
	
	public static double sumSelected(List allItems) {
		double sum = 0;
		// A null list gives 0; only the unit price is summed, and quantity is not used.
		if (allItems != null) {
			for (CartItem cartItem : (List<CartItem>) allItems) {
				if (cartItem.selected) {
					sum += cartItem.price;
				}
			}
		}
		
		return sum;
	}
	
	public static List getItemsByCodes(String codes) {
		List<CartItem> copyItems = new ArrayList<CartItem>();
		String[] itemCode = codes.split(",");
		for (String code : itemCode) {
			if (!TextUtils.isEmpty(code)) {
				int index = (Integer) indexByCode.get(code);
				CartItem cartItem = (CartItem) items.get(index);
				copyItems.add(cartItem.copy());
			}
		}
		
		return copyItems;
	}
	
	public static void rebuildIndex()  {
		try {
			// Any exception is printed and swallowed, so the index can be left partly built after
			// a failure.
			PosDatabase.queryFlavors(items);
			
			int index = 0;
			for (CartItem cartItem : (List<CartItem>) items) {
				indexByCode.put(cartItem.id + "", Integer.valueOf(index));
				index++;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
