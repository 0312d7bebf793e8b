/*
 * Passes a tap on a sale row's remove button to the adapter's SaleFlowListener. It sends the sale
 * id, three row views and the list position captured when the row was bound.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

final class DecClickListener implements View.OnClickListener {
	final SaleFlowAdapter adapter;
	private final int saleId;
	private final TextView qtyView;
	private final TextView priceView;
	private final TextView totalView;
	private final int position;

	DecClickListener(SaleFlowAdapter a, int i, TextView qty, TextView price, TextView total, int pos) {
		adapter = a;
		saleId = i;
		qtyView = qty;
		priceView = price;
		totalView = total;
		position = pos;
	}

	public final synchronized void onClick(View v) {
		Log.d("btnDec1 positionOnListener", String.valueOf(saleId));
		// The listener is looked up on each tap. When none is set, nothing beyond the log line
		// happens.
		if (adapter.listener != null) {
			adapter.listener.onDecClick(saleId, qtyView, priceView, totalView, position);
		}
	}
}
