/*
 * Starts uploading the bill selected in ReturnByBillDialog. After a fast-click check, and only if
 * any bills are listed, it shows a progress dialog and runs UploadTask for the selected header on
 * a new thread.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ProgressUtil;

final class UploadClickListener implements android.view.View.OnClickListener {
	UploadClickListener(ReturnByBillDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final ReturnByBillDialog dialog;

	@Override
	public final void onClick(View view) {
		if (ClickGuard.isFastClick())
			return;
		if (dialog.bills.size() > 0) {
			BillHeader header = dialog.bills.get(dialog.orderNumAdapter.getSelectedPosition());
			ProgressUtil.show(dialog.context, "正在上传, 请稍等");
			(new Thread(new UploadTask(dialog, header))).start();
		}
	}
}
