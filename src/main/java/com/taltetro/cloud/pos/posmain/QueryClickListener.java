/*
 * Forwards a tap on the query button to BillQueryDialog.queryBill, unless ClickGuard.isFastClick()
 * returns true.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class QueryClickListener implements android.view.View.OnClickListener {
	QueryClickListener(BillQueryDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final BillQueryDialog dialog;

	@Override
	public final void onClick(View view) {
		if (ClickGuard.isFastClick())
			return;
		dialog.queryBill();
	}
}
