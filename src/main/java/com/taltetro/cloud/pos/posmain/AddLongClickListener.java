/*
 * Passes a long press on a sale row's add button to the adapter's SaleFlowListener, with the sale
 * id and list position captured at bind time.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;

final class AddLongClickListener implements View.OnLongClickListener {
	final SaleFlowAdapter adapter;
	private final int saleId;
	private final int position;

	AddLongClickListener(SaleFlowAdapter a, int i, int pos) {
		adapter = a;
		saleId = i;
		position = pos;
	}
		
	public final boolean onLongClick(View v) {
		Log.d("onLongClickListener", String.valueOf(saleId));
		if (adapter.listener != null) {
			adapter.listener.onAddLongClick(saleId, position);
		}

		// Returning false reports the long press as not consumed.
		return false;
	}
}
