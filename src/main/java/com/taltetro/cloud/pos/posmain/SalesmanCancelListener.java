/*
 * Closes the salesman dialog without querying.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class SalesmanCancelListener implements View.OnClickListener {
	final SalesmanDialog dialog;

	SalesmanCancelListener(SalesmanDialog d) {
		dialog = d;
	}

	public final void onClick(View v) {
		dialog.dismiss();
	}
}
