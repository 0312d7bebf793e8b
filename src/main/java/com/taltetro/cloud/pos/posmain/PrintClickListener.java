/*
 * Starts a reprint of the bill in BillQueryDialog on a background BillPrintThread. A fast-click
 * check and a permission check come first.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

final class PrintClickListener implements android.view.View.OnClickListener {
	PrintClickListener(BillQueryDialog dialog) {
		super();
		this.dialog = dialog;
	}


	private final BillQueryDialog dialog;

	@Override
	public final void onClick(View view) {
		if (ClickGuard.isFastClick())
			return;
		ApplicationExt myApplication = (ApplicationExt) dialog.getContext().getApplicationContext();

		// The reprint runs only when CommonUtils.checkGrant returns true for the
		// PosRight.PrintBillAgain code. Otherwise a toast reports that the right is missing.
		boolean isGrant = CommonUtils.checkGrant(myApplication.screenWidth, PosRight.PrintBillAgain.getCode());
		if (isGrant) {
			// As in queryBill, an open shared progress dialog means work is under way, so this tap
			// is ignored.
			if (ProgressUtil.progressDialog != null) {
				return;
			}
			ProgressUtil.show(dialog.getContext(), dialog.getContext().getString(R.string.ProgressMessageWait));
			BillPrintThread thread = new BillPrintThread(dialog);

			thread.start();
		} else {
			Toast.makeText(dialog.getContext(), R.string.navigation_grantinvalid, Toast.LENGTH_SHORT).show();
		}
	}
}
