/*
 * Handles taps on ReturnByBillDialog's bill-number list. It moves the highlighted row and loads
 * that bill's sale rows into the detail list.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

final class OrderNumItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	OrderNumItemClickListener(ReturnByBillDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final ReturnByBillDialog dialog;

	@Override
	public final void onItemClick(AdapterView view, View statusBarBkg, int i, long l) {
		// Rows without a bill number are ignored. Tapping the row that is already selected skips
		// the redraw but still reloads its details.
		if (TextUtils.isEmpty(dialog.bills.get(i).billNo))
			return;
		if(dialog.orderNumAdapter.getSelectedPosition() != i){
			dialog.orderNumAdapter.setSelectedPosition(i);
			dialog.orderNumAdapter.notifyDataSetChanged();
		}
		dialog.showBillDetail(dialog.bills.get(i).billNo, i);
	}
}
