/*
 * Turns a tap on the cash payment-way grid into a CustomPayDialog for that way at the dialog's
 * amount. The MorePayDialog is cancelled after the new dialog is shown.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class PayWayClickListener implements AdapterView.OnItemClickListener {
	final MorePayDialog dialog;
	
	PayWayClickListener(MorePayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		dialog.openPayWayDialog((CurrencyInfo)dialog.payWays.get(position), dialog.amount);
		dialog.cancel();
	}
}
