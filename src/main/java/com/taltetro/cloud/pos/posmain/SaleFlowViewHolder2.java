/*
 * Caches one sale row's child views so a recycled row is rebound without new view lookups.
 * SaleFlowAdapter fills the fields once on inflation and stores the holder in the row's tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SaleFlowViewHolder2 {
	/**
	 * Owning adapter, passed in by SaleFlowAdapter when the holder is created.
	 */
	final SaleFlowAdapter adapter;
	public TextView rowIdView;
	public TextView itemNameView;
	public TextView numView;
	public TextView totalPriceView;
	public TextView flavorsView;
	public TextView specView;
	public Button discountButton;
	public TextView packageView;
	public LinearLayout priceLayout;
	public View flagView;

	public Button addButton;
	public Button decButton;
	public LinearLayout funsLayout;

	SaleFlowViewHolder2(SaleFlowAdapter a) {
		adapter = a;
		rowIdView = null;
		itemNameView = null;
		numView = null;
		totalPriceView = null;
		discountButton = null;

		decButton = null;
		addButton = null;
		funsLayout = null;
	}
}
