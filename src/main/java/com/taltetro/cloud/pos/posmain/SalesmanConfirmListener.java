/*
 * Handles the salesman dialog's confirm tap. An empty code gets an inline error; otherwise a
 * progress indicator is shown and the lookup runs on a background thread.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;
import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class SalesmanConfirmListener implements View.OnClickListener {
	final SalesmanDialog dialog;

	SalesmanConfirmListener(SalesmanDialog d) {
		dialog = d;
	}

	public final void onClick(View v) {
		if (ClickGuard.isFastClick()){ return; }
		
		// The trimmed code is stored on the dialog because SalesmanQueryThread reads it from
		// there.
		dialog.salesmanCode = dialog.salesmanEdit.getText().toString().trim();
		Log.d(SalesmanDialog.TAG, dialog.salesmanCode);

		// Blank input shows an error icon and refocuses the field, and no query is started.
		if (dialog.salesmanCode.length() == 0) {
			dialog.salesmanEdit.setError(
					dialog.context.getString(R.string.SaleManDialogEdinputViewErrorState), 
					dialog.context.getResources().getDrawable(android.R.drawable.stat_notify_error));
			dialog.salesmanEdit.requestFocus();
			return;
		}  

		try {
			// The progress indicator opens before the thread starts; SalesmanHandler dismisses it
			// when a result message arrives.
			ProgressUtil.show(dialog.context, dialog.context.getString(R.string.ProgressMessageWait));					
			new SalesmanQueryThread(dialog).start();
		}
		catch (Exception e) {
			Log.d(SalesmanDialog.TAG, e.getMessage().toString());
			ToastUtil.show(dialog.context, e.toString(), 3);
		}
	}
}
