/*
 * Binds the cart's sale lines to list rows, showing name, spec, flavors, quantity and a line
 * total, and highlighting the selected position. Row views are recycled through a
 * SaleFlowViewHolder2 kept in each view's tag. Every bind attaches fresh button listeners that
 * call back through this adapter's public listener field. When the list is empty,
 * notifyDataSetChanged also clears the activity's quantity maps and category counts.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class SaleFlowAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList items = null;
	/**
	 * -1 means no row is selected, so no row gets the highlight or the function panel.
	 */
	private int selectedPosition = -1;
	/**
	 * Cached from system parameter open_style, default "2". Only "2" lets the selected row show
	 * its function buttons.
	 */
	private String openStyle = null;
	public SaleFlowListener listener = null; //hook event

	public SaleFlowAdapter(Activity a, ArrayList i) {
		activity = a;
		items = i;
		this.initOpenStyle();
	}

	/**
	 * Amount is price times quantity plus the flavor surcharge, with grouping and at most one
	 * decimal. For example, price 12.5, qty 3 and surcharge 2 give 39.5, shown as "39.5". getView
	 * uses its own two-decimal pattern instead.
	 */
	public static String formatAmount(SaleFlow entity) {
		DecimalFormat formatter = new DecimalFormat();
		formatter.applyPattern("#,##0.#");

		double amount = entity.price * entity.qty + entity.flavorAddAmount;
		return formatter.format(amount);
	}

	/**
	 * At most one decimal, so 1.0 shows as "1" and 0.5 as "0.5".
	 */
	public static String formatQty(SaleFlow entity) {
		DecimalFormat formatter = new DecimalFormat();
		formatter.applyPattern("#,##0.#");
		return formatter.format(entity.qty);
	}

	public final void initOpenStyle(){
		openStyle = PosDatabase.getSysParm("open_style", "2");
	}

	public final void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	public final int getCount() {
		if (items == null) {
			return 0;
		}
		else{
			return items.size();  
		}
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Sets every visible property on each call, because a recycled view still carries the previous
	 * row's state.
	 */
	public final View getView(final int position, View convertView, ViewGroup parent) {
		final SaleFlow item = (SaleFlow)items.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity);  
		SaleFlowViewHolder2 vh = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.posmain_entity_saleflow, null);

			vh = new SaleFlowViewHolder2(this);
			vh.rowIdView = (TextView)convertView.findViewById(R.id.tvRowId);
			vh.itemNameView = (TextView)convertView.findViewById(R.id.tvSaleflowItemName);
			vh.numView = (TextView)convertView.findViewById(R.id.tvSaleFlowItemNum);
			vh.totalPriceView = (TextView)convertView.findViewById(R.id.tvSaleFlowTotalPrice);
			vh.flavorsView = (TextView)convertView.findViewById(R.id.tv_posmain_flavors);
			vh.specView = (TextView)convertView.findViewById(R.id.tv_posmain_spec);
			vh.discountButton = (Button)convertView.findViewById(R.id.btnDiscount);
			vh.packageView = (TextView)convertView.findViewById(R.id.tvPackageChild);
			vh.addButton = (Button)convertView.findViewById(R.id.btnAdd1); 
			vh.decButton = (Button)convertView.findViewById(R.id.btnDec1); 
			vh.funsLayout = (android.widget.LinearLayout)convertView.findViewById(R.id.linearLayoutFuns);
			vh.priceLayout = (android.widget.LinearLayout)convertView.findViewById(R.id.llPrice);

			vh.flagView = convertView.findViewById(R.id.v_flag_disc);
			convertView.setTag(vh);
		}
		else {
			vh = (SaleFlowViewHolder2)convertView.getTag();
		}

		// The function panel starts hidden and is shown only for the selected row when open style
		// is "2".
		vh.funsLayout.setVisibility(View.GONE);
		if ("2".equals(this.openStyle)){
			if (position == this.selectedPosition){
				vh.funsLayout.setVisibility(View.VISIBLE);
			}
			else {
				vh.funsLayout.setVisibility(View.GONE);
			}
		}	

		vh.discountButton.setLongClickable(true);
		vh.decButton.setLongClickable(true);
		vh.addButton.setLongClickable(true);
		vh.funsLayout.setVisibility(View.GONE);

		if ("2".equals(this.openStyle)){
			if (position == this.selectedPosition){
				vh.funsLayout.setVisibility(View.VISIBLE);
			}
			else {
				vh.funsLayout.setVisibility(View.GONE);
			}
		}	

		// preprocess
		final TextView numView = vh.numView;
		final TextView totalView = vh.totalPriceView;
		final TextView flavorsView = vh.flavorsView;
		// saleId is the item's own position field, not the list index. It gives the row number and
		// identifies the line to listeners, while position is the list index.
		final int saleId = item.position;
		final String itemName = item.itemName;
		final int itemType = item.type;

		// Type 3 lines without "[套]" in the name are shown as package children: no row number, a
		// package label, no add or remove buttons, and a hidden price further down.
		if (itemType == 3 && !item.itemName.contains("[套]")) {
			vh.rowIdView.setText("");
			vh.packageView.setVisibility(View.VISIBLE);
			vh.addButton.setVisibility(View.GONE);
			vh.decButton.setVisibility(View.GONE);
		}
		else {
			vh.packageView.setVisibility(View.GONE);
			vh.rowIdView.setText(String.valueOf(saleId + 1));
			vh.addButton.setVisibility(View.VISIBLE);
			vh.decButton.setVisibility(View.VISIBLE);
		}

		// Type 2 hides flavors here. The flavor branch below only sets text and never makes the
		// view visible again.
		if (itemType == 2){
			vh.flavorsView.setVisibility(View.GONE);
		}
		else{
			vh.flavorsView.setVisibility(View.VISIBLE);
		}

		vh.itemNameView.setText(itemName);
		DecimalFormat formatter = new DecimalFormat();
		formatter.applyPattern("#,##0.##");
		String itemQtyText = formatter.format(item.qty);
		vh.numView.setText(itemQtyText);

		String flavorText = "";
		String flavorIds = item.flavorsIds;
		if (item.packageDetails == null) {
			if (TextUtils.isEmpty(flavorIds) || "null".equals(flavorIds)) {
				vh.flavorsView.setVisibility(View.GONE);
			}
			else {
				CartManager.selectItems(item.flavorsIds);

				flavorText = CartManager.describeItems(item.flavorsIds, item.qty, item, items, 0);

				vh.flavorsView.setText(flavorText);
			}
		}
		else {
			vh.flavorsView.setVisibility(View.GONE);
		}

		double totalPrice = 0;
		// add detail following package		
		if (item.packageDetails != null) {
			// Package total is quantity times price plus each detail's surcharge rounded to two
			// places; the package line's own surcharge is not added. For example, qty 2, price 15
			// and detail surcharges 1.5 and 2 give 33.5.
			double packageAmount = item.qty * item.price;
			for (SaleFlow detail : item.packageDetails) {
				double addAmount = CommonUtils.roundDecimal(detail.flavorAddAmount, 2);
				packageAmount = packageAmount + addAmount;
			}

			totalPrice = packageAmount;
		}
		else {
			// A plain line is quantity times price plus surcharge, rounded to two places. For
			// example, 2 × 12.5 + 3 = 28 is shown as "28".
			double itemAmount = CommonUtils.roundDecimal(item.qty * item.price + item.flavorAddAmount, 2);

			totalPrice = itemAmount;
		}

		String totalPriceText = formatter.format(totalPrice);
		if (itemType == 3 && !item.itemName.contains("[套]")) {
			// package children show no price
			vh.priceLayout.setVisibility(View.INVISIBLE);
		}
		else {
			vh.totalPriceView.setText(totalPriceText);
			vh.priceLayout.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(item.flavorsIds) && !"null".equals(item.flavorsIds)){
			// The item's flavorList is rebuilt from its codes on every bind, so rendering also
			// updates the model object.
			item.flavorList = CartManager.getItemsByCodes(item.flavorsIds);
		}

		if (item.price < item.originalPrice) {
			vh.flagView.setVisibility(View.VISIBLE);
		}
		else {
			vh.flagView.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(item.itemSpecName) || "null".equals(item.itemSpecName)) {
			vh.specView.setVisibility(View.GONE);
		}
		else {
			vh.specView.setVisibility(View.VISIBLE);
			vh.specView.setText(item.itemSpecName);
		}

		// Non-selected rows are reset to transparent, because a reused view may still carry the
		// highlight.
		int backgroundResource = R.color.transparent;
		if (position == selectedPosition) {
			backgroundResource = R.color.orange_color_light;
		}

		convertView.setBackgroundResource(backgroundResource);

		// 折扣
		vh.discountButton.setOnClickListener(new DiscountClickListener(this, item.position, position)); 

		// Listeners are created anew on each bind so a recycled row never reports a previous
		// item's id or position.
		vh.decButton.setOnClickListener(new DecClickListener(this, item.position, numView, totalView, flavorsView, position));

		vh.addButton.setOnClickListener(new AddClickListener(this, item.position, numView, totalView, flavorsView, position));

		vh.addButton.setOnLongClickListener(new AddLongClickListener(this, item.position, position));
		vh.decButton.setOnLongClickListener(new DecLongClickListener(this, item.position, position));

		return convertView;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// With no lines left, the activity's per-item and per-category counters are cleared. The
		// cast requires the adapter's activity to be a PosMainActivity.
		if (items == null || items.size() == 0) {
			((PosMainActivity)activity).itemQty.clear();
			((PosMainActivity)activity).categoryQty.clear();
			((PosMainActivity)activity).clearCategoryCounts();
		}
	}
}
