/*
 * Passes a tap on a sale row's discount button to the adapter's SaleFlowListener, sending only the
 * row's list position.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class DiscountClickListener implements View.OnClickListener {
	private final int saleId;
	private final int position;
	final SaleFlowAdapter adapter;

	DiscountClickListener(SaleFlowAdapter a, int i, int pos) {
		adapter = a;
		saleId = i;
		position = pos;
	}

	public final synchronized void onClick(View v) {
		// ClickGuard drops rapid repeat taps before anything is logged or forwarded.
		if (ClickGuard.isFastClick()){ return; }

		Log.d("btnDiscount positionOnListener", String.valueOf(saleId));
		if (adapter.listener != null) {
			adapter.listener.onDiscountClick(position);
		}
	}
}
