/*
 * Applies bill-query results on the thread that owns the handler. It always dismisses the progress
 * dialog, then either refreshes BillQueryDialog's sale and payment lists or empties them and shows
 * the error text.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class BillQueryHandler extends Handler {

	private final BillQueryDialog dialog;

	BillQueryHandler(BillQueryDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 12, 1001 and 1002 need a non-null msg.obj, because its toString() becomes the
		// toast text.
		switch (msg.what) {

			// 隐藏进度框
			case 11:
				ProgressUtil.dismiss();
				break;

			// 显示错误信息
			case 12:
				ProgressUtil.dismiss();
				ToastUtil.show(dialog.getContext(), msg.obj.toString(), 3);
				break;

			// 单据明细加载完成
			case 1000:
				dialog.saleFlowAdapter.notifyDataSetChanged();
				dialog.payFlowAdapter.notifyDataSetChanged();
				ProgressUtil.dismiss();
				break;

			// 请求失败
			case 1001:
			case 1002:
				// On failure both lists are emptied so the dialog stops showing the previous
				// bill's rows.
				dialog.saleFlows.clear();
				dialog.payFlows.clear();
				dialog.saleFlowAdapter.notifyDataSetChanged();
				dialog.payFlowAdapter.notifyDataSetChanged();
				ProgressUtil.dismiss();
				ToastUtil.show(dialog.getContext(), msg.obj.toString(), 3);
				break;

			default:
				break;
		}
		super.handleMessage(msg);
	}
}
