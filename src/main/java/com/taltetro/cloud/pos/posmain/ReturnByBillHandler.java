/*
 * Handles UploadTask results on the thread that created the dialog. Codes 1000 (success) and 5000
 * (already submitted) both drop the selected bill and clear its detail rows. Codes 1001 and 1002
 * only show the text held in message.obj.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class ReturnByBillHandler extends Handler {
	ReturnByBillHandler(ReturnByBillDialog dialog) {
		super();
		this.dialog = dialog;
	}

	private final ReturnByBillDialog dialog;

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case 1000:
				ProgressUtil.dismiss(dialog.context);
				ToastUtil.show(dialog.context, "上传成功", 1);
				// The removed row is the adapter's current selection, so the selection must still
				// point at the uploaded bill when this message arrives.
				dialog.bills.remove(dialog.orderNumAdapter.getSelectedPosition());
				dialog.flows.clear();
				dialog.orderNumAdapter.notifyDataSetChanged();
				dialog.flowAdapter.notifyDataSetChanged();
				break;
			case 1001:
			case 1002:
				ProgressUtil.dismiss(dialog.context);
				ToastUtil.show(dialog.context, message.obj.toString(), 1);
				break;
			case 5000:
				ProgressUtil.dismiss();
				ToastUtil.show(dialog.context, "该单已经提交过", 1);
				dialog.bills.remove(dialog.orderNumAdapter.getSelectedPosition());
				dialog.flows.clear();
				dialog.orderNumAdapter.notifyDataSetChanged();
				dialog.flowAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}
