/*
 * Handles a tap on a cart row while no payment lines exist. It records the row's own position
 * field in PosMainActivity.selectedIndex, hides the keyboard and moves the adapter selection if it
 * changed, refreshing the list and customer display.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

/** 单个商品的点击监听 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final PosMainActivity activity;

	ItemClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	/* 购物车单个商品的点击处理 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// Exceptions from the lookups or the editor are printed and the tap is dropped.
		try {
			com.taltetro.cloud.pos.model.SaleFlow saleFlow;
			if (activity.payFlows.size() > 0) return;
			PosMainActivity.selectedIndex = activity.saleFlowRows.get(position).position;
			activity.hideKeyboard();
			if (activity.saleFlowAdapter.getSelectedPosition() != position) {
				activity.saleFlowAdapter.setSelectedPosition(position);
				activity.saleFlowAdapter.notifyDataSetChanged();
				activity.updateCustomerDisplay();
			}
			// A single tap opens the editor only when the open_style system parameter is "1"; its
			// default is "2".
			if ("1".equals(com.taltetro.cloud.pos.model.PosDatabase.getSysParm("open_style", "2"))) {
				saleFlow = activity.saleFlowRows.get(position);
				if (saleFlow.packageDetails == null) PosMainActivity.openSaleItem(activity, saleFlow, saleFlow.type);
				else PosMainActivity.openSaleItem(activity, saleFlow, saleFlow.type);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
