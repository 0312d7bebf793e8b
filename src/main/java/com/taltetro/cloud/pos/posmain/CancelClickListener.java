/*
 * Closes the given BillQueryDialog when its cancel button is tapped. It does nothing else.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
	CancelClickListener(BillQueryDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final BillQueryDialog dialog;

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
