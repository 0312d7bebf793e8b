/*
 * Handles taps and long presses on cart rows: raising or lowering a line's quantity, removing a
 * line, opening it for editing and changing its price. Each action first refuses to run once
 * payment lines exist. It then looks up the item's promotion record and item record by item id and
 * applies the buy-gift and half-price promotion rules before calling the quantity, price and
 * removal helpers on PosMainActivity. Lookup results are kept in instance fields shared by every
 * handler method, so a failing lookup leaves the values from the previous call in place. Every
 * handler is synchronized on this object, so two cart actions on the same handler never run at
 * once.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.util.Iterator;

/** 购物车商品操作 */
final class CartItemHandler implements SaleFlowListener {
	final PosMainActivity activity;

	/**
	 * Promotion record from queryPromotionByItemId; its modeType gives the promotion type and its
	 * promoLimit decides which promotion branch applies.
	 */
	com.taltetro.cloud.pos.model.ItemRecord itemInfo;

	/**
	 * Item record from queryItemById. When it is null, the decrease, increase and discount actions
	 * stop. Its amount is the smallest truncated price the half-price rule accepts for discount
	 * and price edits.
	 */
	com.taltetro.cloud.pos.model.RecordInfo priceRule;

	/**
	 * When non-null, its tag replaces the spec name as the memo that onAddClick passes to
	 * addSaleItem.
	 */
	com.taltetro.cloud.pos.model.ShiftSummary discountInfo;

	/**
	 * Memo for a new half-price line added by onAddClick; starts empty.
	 */
	String memo;

	/**
	 * The row's price truncated toward zero to an int, e.g. 0.99 becomes 0. It is refreshed only
	 * when a promotion record is found; otherwise it keeps the previous call's value.
	 */
	int quantity;

	/**
	 * Original price of the row last handled by onAddLongClick or onAddClick, passed on as the
	 * price to updateItemPrice and addSaleItem.
	 */
	double unitPrice;

	CartItemHandler(final PosMainActivity activity) {
		this.activity = activity;
		priceRule = null;
		itemInfo = null;
		discountInfo = null;
		memo = "";
		quantity = 0;
		unitPrice = 0d;
	}

	/**
	 * Opens the tapped row for editing. A payment in progress, a bill number starting with "MB"
	 * and a row marked isFetch all stop it, the last two with a toast. The editor opens only when
	 * an item record exists and the promotion rule allows it: a buy-gift row whose truncated price
	 * is 0 is refused, and a half-price row opens only if its truncated price reaches the item
	 * record's amount, e.g. price 5.0 with amount 10 is refused.
	 */
	@Override
	public final synchronized void onDiscountClick(final int position) {
		com.taltetro.cloud.pos.model.SaleFlow saleFlow;
		int promoType = 0;
		if (activity.payFlows.size() > 0) return;
		if (activity.billNo.startsWith("MB")) {
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.mobolenooperation),
					Toast.LENGTH_SHORT).show();
			return;
		}
		saleFlow = activity.saleFlowRows.get(position);
		if (saleFlow.isFetch) {
			Toast.makeText(activity.context, activity.context.getResources().getString(R.string.nooperation),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The guard is marked before the lookups, so it is set even when the row is then refused.
		ClickGuard.mark();
		try {
			itemInfo = com.taltetro.cloud.pos.model.PosDatabase.queryPromotionByItemId(saleFlow.itemId);
			priceRule = com.taltetro.cloud.pos.model.PosDatabase.queryItemById(saleFlow.itemId);
			if (itemInfo != null) {
				promoType = Integer.parseInt(itemInfo.modeType);
				quantity = (int) saleFlow.price;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (priceRule != null && (promoType != activity.promoBuyGiftType || quantity != 0)
				&& (promoType != activity.promoHalfPriceType || !(quantity < priceRule.amount)))
			PosMainActivity.openSaleItem(activity, saleFlow, saleFlow.type);
		return;
	}

	/* 向购物车中当前项添加 */
	@Override
	public final synchronized void onAddLongClick(final int position, final int row) {
		// Changes a row's price through updateItemPrice using the row's original price. Unlike
		// onDiscountClick, a missing item record does not block the change; only the buy-gift
		// zero-price rule and the half-price amount rule do. The guard is marked only when the
		// change goes ahead.
		final com.taltetro.cloud.pos.model.SaleFlow saleFlow;
		int promoType = 0;
		if (activity.payFlows.size() > 0) return;
		saleFlow = activity.saleFlowRows.get(row);
		try {
			itemInfo = com.taltetro.cloud.pos.model.PosDatabase.queryPromotionByItemId(saleFlow.itemId);
			unitPrice = saleFlow.originalPrice;
			priceRule = com.taltetro.cloud.pos.model.PosDatabase.queryItemById(saleFlow.itemId);
			if (itemInfo != null) {
				promoType = Integer.parseInt(itemInfo.modeType);
				quantity = (int) saleFlow.price;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (priceRule == null
				|| ((promoType != activity.promoBuyGiftType || quantity != 0) && (promoType != activity.promoHalfPriceType || !(quantity < priceRule.amount)))) {
			ClickGuard.mark();
			PosMainActivity.updateItemPrice(activity, position, itemInfo, unitPrice);
		}
		return;
	}

	/* 减少商品数量 */
	@Override
	public final synchronized void onDecClick(final int position, final TextView tvAmt, final TextView tvPak,
			final TextView tvQty, final int row) {
		// Lowers a line's quantity by one, or removes the line when the quantity would fall below
		// one.
		if (activity.payFlows.size() > 0) return;
		int promoType = 0;
		double amt = 0d;
		boolean flag = true;
		// Keeps the selection from before this tap for the package adjustment below.
		final int odp = activity.saleFlowAdapter.getSelectedPosition();
		// When the tapped line is not the selected one, the ClickGuard must be clear and flag
		// becomes false, which is passed to updateItemQuantity and adds a guard mark and refresh
		// afterwards. If the item before it has package details, the selection moves back by their
		// count plus one, e.g. three details move it four rows up.
		if (position != activity.saleFlowAdapter.getSelectedPosition()) {
			if (ClickGuard.isBlocked()) return;
			if (position > 0) {
				final com.taltetro.cloud.pos.model.SaleFlow lastSaleFlow = activity.saleItems
						.get(position - 1);
				if (lastSaleFlow.packageDetails != null) {
					final int mount = lastSaleFlow.packageDetails.size() + 1;
					activity.saleFlowAdapter.setSelectedPosition(odp - mount);
				}
			}
			flag = false;
		}
		// Guards saleItems.get below; any selection change above has already happened by this
		// point.
		if (position < 0 || position >= activity.saleItems.size()) return;
		final com.taltetro.cloud.pos.model.SaleFlow saleFlow = activity.saleItems.get(position);
		try {
			itemInfo = com.taltetro.cloud.pos.model.PosDatabase.queryPromotionByItemId(saleFlow.itemId);
			priceRule = com.taltetro.cloud.pos.model.PosDatabase.queryItemById(saleFlow.itemId);
			if (itemInfo != null) {
				promoType = Integer.parseInt(itemInfo.modeType);
				quantity = (int) saleFlow.price;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// A missing item record, or a buy-gift line with a zero truncated price, cannot be
		// lowered.
		if (priceRule == null) return;
		if (promoType == activity.promoBuyGiftType && quantity == 0) return;
		// Half-price lines are locked by promoLimit. For an ordering member (nonzero member id and
		// isSaving not "N"), any limit above -2 blocks; for other customers, any negative limit
		// blocks. E.g. "-1" blocks both, "-2" blocks only non-members and "3" blocks only members.
		// An empty limit never blocks.
		if (promoType == activity.promoHalfPriceType)
			if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
				if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) > -2) return;
			} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
					&& Integer.parseInt(itemInfo.promoLimit) < 0) return;
		// The new absolute quantity, e.g. -3 on a return gives 2.
		amt = Math.abs(saleFlow.qty);
		amt -= 1d;
		// Each package detail is scaled with its parent and saved, rounded to two places: parent 3
		// with a detail of 6 gives 6*2/3 = 4. On a return the signs stay negative: -6*(-2)/(-3) =
		// -4. A parent at 1 scales its details to 0 before the line is removed below.
		if (saleFlow.packageDetails != null) {
			final Iterator<com.taltetro.cloud.pos.model.SaleFlow> iterator1 = saleFlow.packageDetails.iterator();
			while (iterator1.hasNext()) {
				final com.taltetro.cloud.pos.model.SaleFlow detail = iterator1.next();
				if (activity.saleBill.saleWay == SaleWay.RETURN) {
					detail.qty = CommonUtils.roundDecimal((detail.qty * (saleFlow.qty + 1d)) / saleFlow.qty, 2);// 退货时数量为负数，因此加一接近于0
					detail.flavorAddAmount = CommonUtils.roundDecimal((detail.flavorAddAmount * (saleFlow.qty + 1d))
							/ saleFlow.qty, 2);
					try {
						com.taltetro.cloud.pos.model.PosDatabase.updateSaleFlow(detail);
					} catch (final Exception e1) {
						e1.printStackTrace();
					}
				} else {
					detail.qty = CommonUtils.roundDecimal((detail.qty * (saleFlow.qty - 1d)) / saleFlow.qty, 2);
					detail.flavorAddAmount = CommonUtils.roundDecimal((detail.flavorAddAmount * (saleFlow.qty - 1d))
							/ saleFlow.qty, 2);
					try {
						com.taltetro.cloud.pos.model.PosDatabase.updateSaleFlow(detail);
					} catch (final Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// Refreshes the list and customer display after the details change and before the quantity
		// update itself.
		activity.saleFlowAdapter.notifyDataSetChanged();
		activity.updateCustomerDisplay();
		// Quantities of one or more are updated in place. A buy-gift line also updates row + 1
		// with the same quantity, under the same member and promoLimit rule as the half-price lock
		// above.
		if (amt >= 1d) {
			PosMainActivity.updateItemQuantity(activity, amt, position, tvAmt, tvPak, tvQty, flag, row);
			if (promoType == activity.promoBuyGiftType)
				if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
					if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
							&& Integer.parseInt(itemInfo.promoLimit) > -2) PosMainActivity.updateItemQuantity(activity,
							amt, position, tvAmt, tvPak, tvQty, flag, row + 1);
				} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) < 0) PosMainActivity.updateItemQuantity(activity, amt,
						position, tvAmt, tvPak, tvQty, flag, row + 1);
			if (!flag) {
				ClickGuard.mark();
				activity.saleFlowAdapter.notifyDataSetChanged();
				activity.updateCustomerDisplay();
			}
			activity.decreaseItemCounts(saleFlow, promoType, itemInfo);
		} else {
			// A line that would drop below one is removed. For buy-gift lines, removeSaleItem runs
			// a second time at the same position under the member promoLimit rule. The removal is
			// written to the operation log with item code, amount, price and operator code.
			ClickGuard.mark();
			PosMainActivity.removeSaleItem(activity, position, activity.saleItems);
			if (promoType == activity.promoBuyGiftType)
				if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
					if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
							&& Integer.parseInt(itemInfo.promoLimit) > -2) PosMainActivity.removeSaleItem(activity,
							position, activity.saleItems);
				} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) < 0) PosMainActivity.removeSaleItem(activity, position,
						activity.saleItems);
			activity.updateCustomerDisplay();
			final String remark = "\u6570\u91cf\u4e3a0\u5220\u9664\u5546\u54c1<" + saleFlow.itemName + ">";
			LogUtil.saveOperationLog("\u6570\u91cf\u8c03\u6574", null, saleFlow.itemCode, saleFlow.amount, saleFlow.price,
					activity.saleBill.operatorCode, remark, null);
		}
		return;
	}

	/* 移除当前商品 */
	@Override
	public final synchronized void onDecLongClick(final int position, final int row) {
		// Removes a line outright. A half-price line is removed only when promoLimit is set and
		// outside the locked range described in onDecClick; an empty limit leaves the line in
		// place. With no item record the first removal is skipped, but the buy-gift removal and
		// the refreshes still run.
		if (activity.payFlows.size() > 0) return;
		int promoType = 0;
		final com.taltetro.cloud.pos.model.SaleFlow saleFlow = activity.saleFlowRows.get(row);
		try {
			itemInfo = com.taltetro.cloud.pos.model.PosDatabase.queryPromotionByItemId(saleFlow.itemId);
			priceRule = com.taltetro.cloud.pos.model.PosDatabase.queryItemById(saleFlow.itemId);
			if (itemInfo != null) {
				promoType = Integer.parseInt(itemInfo.modeType);
				quantity = (int) saleFlow.price;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (priceRule != null) {
			if (promoType == activity.promoBuyGiftType && quantity == 0) return;
			if (promoType == activity.promoHalfPriceType) {
				if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
					if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)) {
						if (Integer.parseInt(itemInfo.promoLimit) > -2) return;
						PosMainActivity.removeSaleItem(activity, position, activity.saleItems);
					}
				} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)) {
					if (Integer.parseInt(itemInfo.promoLimit) < 0) return;
					PosMainActivity.removeSaleItem(activity, position, activity.saleItems);
				}
			} else PosMainActivity.removeSaleItem(activity, position, activity.saleItems);
		}
		ClickGuard.mark();
		// Buy-gift lines get one more removeSaleItem at the same position under the member
		// promoLimit rule.
		if (promoType == activity.promoBuyGiftType)
			if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 如果是订货会员.
				if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) > -2) PosMainActivity.removeSaleItem(activity,
						position, activity.saleItems);
			} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
					&& Integer.parseInt(itemInfo.promoLimit) < 0) PosMainActivity.removeSaleItem(activity, position,
					activity.saleItems);
		activity.updateCustomerDisplay();
		// Among these handlers, only this removal path refreshes the pending count.
		activity.refreshPendingCount();
		return;
	}

	/* 将商品数量添加 */
	@Override
	public final synchronized void onAddClick(final int position, final TextView tvAmt, final TextView tvPak,
			final TextView tvQty, final int row) {
		// Raises a line's quantity by one, up to 9999. For a half-price line in the locked
		// promoLimit range, it adds a separate line instead.
		if (activity.payFlows.size() > 0) return;
		int promoType = 0;
		double amt = 0d;
		boolean flag = true;
		// Unlike onDecClick, tapping an unselected line selects it once the ClickGuard is clear,
		// and sets flag false.
		if (position != activity.saleFlowAdapter.getSelectedPosition()) {
			if (ClickGuard.isBlocked()) return;
			activity.saleFlowAdapter.setSelectedPosition(position);
			flag = false;
		}
		final com.taltetro.cloud.pos.model.SaleFlow saleFlow = activity.saleFlowRows.get(row);
		try {
			itemInfo = com.taltetro.cloud.pos.model.PosDatabase.queryPromotionByItemId(saleFlow.itemId);
			priceRule = com.taltetro.cloud.pos.model.PosDatabase.queryItemById(saleFlow.itemId);
			memo = saleFlow.itemSpecName;
			unitPrice = saleFlow.originalPrice;
			if (discountInfo != null) memo = discountInfo.tag;
			if (itemInfo != null) {
				promoType = Integer.parseInt(itemInfo.modeType);
				quantity = (int) saleFlow.price;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (priceRule == null || (promoType == activity.promoBuyGiftType && quantity == 0)) return;
		// For a locked half-price line (same member and promoLimit rule as onDecClick), the
		// quantity is left alone: addSaleItem adds a new line at the original price, the counts
		// are raised and the method ends.
		if (promoType == activity.promoHalfPriceType) {
			if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {
				if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) > -2) {
					activity.addSaleItem(priceRule, unitPrice, memo, unitPrice);
					activity.increaseItemCounts(saleFlow, promoType, itemInfo);
					return;
				}
			} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
					&& Integer.parseInt(itemInfo.promoLimit) < 0) {
				activity.addSaleItem(priceRule, unitPrice, memo, unitPrice);
				activity.increaseItemCounts(saleFlow, promoType, itemInfo);
				return;
			}
		}
		// raise is false at the cap, e.g. quantity 9999 would become 10000, and for a half-price
		// line with an empty promoLimit; in both cases package details are not rescaled.
		final boolean raise = Math.abs(saleFlow.qty) + 1d <= 9999d
				&& (promoType != activity.promoHalfPriceType || !TextUtils.isEmpty(itemInfo.promoLimit));
		// Details grow with the parent: parent 3 with a detail of 6 gives 6*4/3 = 8. On a return,
		// parent -3 with -6 gives -6*(-4)/(-3) = -8.
		if (raise && saleFlow.packageDetails != null) {
			final Iterator<com.taltetro.cloud.pos.model.SaleFlow> iterator = saleFlow.packageDetails.iterator();
			while (iterator.hasNext()) {
				final com.taltetro.cloud.pos.model.SaleFlow detail = iterator.next();
				if (activity.saleBill.saleWay == SaleWay.RETURN) {
					detail.qty = CommonUtils.roundDecimal((detail.qty * (saleFlow.qty - 1d)) / saleFlow.qty, 2);
					detail.flavorAddAmount = CommonUtils.roundDecimal(
							(detail.flavorAddAmount * (saleFlow.qty - 1d)) / saleFlow.qty, 2);
					try {
						com.taltetro.cloud.pos.model.PosDatabase.updateSaleFlow(detail);
					} catch (final Exception e1) {
						e1.printStackTrace();
					}
				} else {
					detail.qty = CommonUtils.roundDecimal((detail.qty * (saleFlow.qty + 1d)) / saleFlow.qty, 2);
					detail.flavorAddAmount = CommonUtils.roundDecimal(
							(detail.flavorAddAmount * (Math.abs(saleFlow.qty) + 1d)) / saleFlow.qty, 2);
					try {
						com.taltetro.cloud.pos.model.PosDatabase.updateSaleFlow(detail);
					} catch (final Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		activity.saleFlowAdapter.notifyDataSetChanged();
		activity.updateCustomerDisplay();
		amt = Math.abs(saleFlow.qty);
		amt += 1d;
		// Buy-gift lines also update the next row. Half-price lines update only outside the locked
		// range (member limit -2 or below, others 0 or above). All other lines update directly.
		if (amt <= 9999d) {
			if (promoType == activity.promoBuyGiftType) {
				PosMainActivity.updateItemQuantity(activity, amt, position, tvAmt, tvPak, tvQty, flag, row);
				if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
					if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
							&& Integer.parseInt(itemInfo.promoLimit) > -2) PosMainActivity.updateItemQuantity(activity,
							amt, position, tvAmt, tvPak, tvQty, flag, row + 1);
				} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit)
						&& Integer.parseInt(itemInfo.promoLimit) < 0) PosMainActivity.updateItemQuantity(activity, amt,
						position, tvAmt, tvPak, tvQty, flag, row + 1);
			} else if (promoType == activity.promoHalfPriceType) {
				if (activity.saleBill.memberInfo.id != 0L && !activity.saleBill.memberInfo.isSaving.equalsIgnoreCase("N")) {// 订货会员
					if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit) && Integer
							.parseInt(itemInfo.promoLimit) <= -2) PosMainActivity.updateItemQuantity(activity, amt,
							position, tvAmt, tvPak, tvQty, flag, row);
				} else if (itemInfo.promoLimit != null && !TextUtils.isEmpty(itemInfo.promoLimit) && Integer
						.parseInt(itemInfo.promoLimit) >= 0) PosMainActivity.updateItemQuantity(activity, amt,
						position, tvAmt, tvPak, tvQty, flag, row);
			} else PosMainActivity.updateItemQuantity(activity, amt, position, tvAmt, tvPak, tvQty, flag, row);
		}
		if (!flag) {
			ClickGuard.mark();
			activity.saleFlowAdapter.notifyDataSetChanged();
			activity.updateCustomerDisplay();
		}
		// Runs on every path past the early returns, including when the cap stopped the quantity
		// change.
		activity.increaseItemCounts(saleFlow, promoType, itemInfo);
		return;
	}
}
