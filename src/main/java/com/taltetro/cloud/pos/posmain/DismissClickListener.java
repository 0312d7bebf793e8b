/*
 * Closes the given ReturnByBillDialog when its btnICON button is tapped. Nothing else in the
 * dialog is reset here.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener {
	DismissClickListener(ReturnByBillDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final ReturnByBillDialog dialog;

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
