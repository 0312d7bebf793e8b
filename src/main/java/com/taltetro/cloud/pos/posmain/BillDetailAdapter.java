/*
 * Feeds a bill-detail list of SaleFlow lines, one row each, showing row number, item code, name,
 * quantity, unit price, flavor extra and line amount. A row is inflated once, and its TextViews
 * are cached in a BillDetailHolder stored as the view's tag, so a recycled view is only rebound.
 * The row at the last position does not show its own line. Instead it becomes a footer holding the
 * grand total, recomputed over every item including that last one.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class BillDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;
	/**
	 * Grand total from the latest footer pass. The loop resets it at index 0, so repeated getView
	 * calls do not pile it up.
	 */
	private double total = 0.0;
	
	public BillDetailAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : (SaleFlow) items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return items == null ? 0 : position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final BillDetailHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_adapter_bill_detail_items, null);
			holder = new BillDetailHolder(this);
			
			// The layout's tBillItemName view is hidden and BillItemName is used instead. Code and
			// name are forced visible and left-aligned.
			convertView.findViewById(R.id.tBillItemName).setVisibility(View.GONE);
			holder.rowText = (TextView)convertView.findViewById(R.id.BillItemRow);
			holder.codeText = (TextView)convertView.findViewById(R.id.BillItemCode);
			holder.codeText.setVisibility(View.VISIBLE);// 显示货号
			holder.codeText.setGravity(Gravity.LEFT);//左对齐
			holder.nameText = (TextView)convertView.findViewById(R.id.BillItemName);
			holder.nameText.setVisibility(View.VISIBLE);
			holder.flavorCostText = (TextView)convertView.findViewById(R.id.BillFlavorCost);
			holder.nameText.setGravity(Gravity.LEFT);//左对齐
			holder.countText = (TextView)convertView.findViewById(R.id.BillItemCount);
			holder.costText = (TextView)convertView.findViewById(R.id.BillItemCost);
			holder.saleMoneyText = (TextView)convertView.findViewById(R.id.BillItemSaleMoney);
				
			convertView.setTag(holder);
		}
		else {
			holder = (BillDetailHolder)convertView.getTag();
		}
		
		// Read here but used only by the normal-row branch below.
		final SaleFlow item = (SaleFlow)items.get(position);
		// Footer case. With 3 items, position 2 sums all three lines into total and blanks the
		// other columns.
		if (position == items.size() - 1) {
			for (int i = 0; i < items.size(); i++) {
				SaleFlow sale = (SaleFlow) items.get(i);
				if (i == 0) {
					total = 0;
				}
				// 如果存在口味
				if (sale.flavorList != null) {
					// 口味总价加最后商品总售价
					double saleItemTotalMonry = 0;
					double itemTaste = 0;
					// With flavors, the line's own extraAmount is left out and only the flavor
					// extras count. Example: qty 2, price -3.5, extras 1.0 and 0.5 gives 7.00 +
					// 1.50 = 8.50.
					// 单条售价记录包含的口味价格
					for (CartItem saleflow : sale.flavorList) {
						double monry = CommonUtils.roundDecimal(saleflow.price,2);
						itemTaste = itemTaste + monry;
					}
					double itemPrice = Math.abs(sale.price); // 整条购买商品金额
					double itemAmount = CommonUtils.roundDecimal(sale.qty * itemPrice,2); // 整条售价记录商品总售价，
					saleItemTotalMonry = itemTaste + itemAmount;
					total = CommonUtils.roundDecimal(saleItemTotalMonry + total,2);
				} else {
					// Without flavors, flavorAddAmount is added on top of quantity times the
					// absolute price. Example: qty 3, price 2.00, extra 0.50 gives 6.50, rounded
					// to 2 places before it is added to total.
					double taxMoney = sale.flavorAddAmount;
					double itemPrice = Math.abs(sale.price);
					double decimal = CommonUtils.roundDecimal(sale.qty * itemPrice + taxMoney,2);
					total = CommonUtils.roundDecimal(total + decimal,2);
				}
			}
			// The footer reuses the flavor column with the larger title text size. Normal rows set
			// the size back, because a recycled view keeps it.
			holder.flavorCostText.setText("总计:"+total);
			holder.flavorCostText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.POSMAIN_TOP_TITLE_TEXTSIZE));
			// Blanked because a recycled row may still hold an earlier line's text.
			holder.rowText.setText("");
			holder.codeText.setText("");
			holder.nameText.setText("");
			holder.countText.setText("");
			holder.costText.setText("");
			holder.saleMoneyText.setText("");
		} else {
			holder.flavorCostText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.POSMAIN_DIALOG_TEXT_SIZE));

			// Row numbers are one-based.
			holder.rowText.setText(position + 1 + "");
			// 显示货号
			holder.codeText.setText(((SaleFlow) items.get(position)).itemCode);
			holder.nameText.setText(((SaleFlow) items.get(position)).itemName);
			holder.countText.setText(String.format("%.2f", ((SaleFlow) items.get(position)).qty));
			// Unit price is shown to two decimals with a per-portion suffix, so 3.5 shows as
			// 3.50/份.
			holder.costText.setText(String.format("%.2f", ((SaleFlow) items.get(position)).price) + "/份");
			// 口味处理
			if (item.flavorList != null) {
				// 口味金额累加
				double amount = 0;
				// Null flavor entries are skipped, and each flavor price is rounded to 2 places
				// before summing.
				for (CartItem flavor : item.flavorList) {
					if (flavor != null) {
						amount = amount + CommonUtils.roundDecimal(flavor.price, 2);
					}
				}
				// The sum is shown through string concatenation, so it is not padded to two
				// decimals: 1.5 shows as 1.5, not 1.50.
				holder.flavorCostText.setText(amount + "");
				// Line amount is the flavor sum plus signed price times quantity. flavorAddAmount
				// is not added in this branch.
				double flavorMoney = amount + item.price * item.qty;
				holder.saleMoneyText.setText(String.format("%.2f", flavorMoney));
			} else {
				// With no flavor list, flavorAddAmount is shown as the extra and added to price
				// times quantity. Example: 2 × 4.00 + 1.00 shows 9.00.
				holder.flavorCostText.setText(CommonUtils.roundDecimal(item.flavorAddAmount, 2) + "");
				double saleMoney = item.price * item.qty;
				double decimalSaleMoney = saleMoney + item.flavorAddAmount;
				holder.saleMoneyText.setText(String.format("%.2f", decimalSaleMoney));
			}
		}
		
		return convertView;
	}
}
