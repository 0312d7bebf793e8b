/*
 * Dialog button that abandons a failed payment instead of retrying it.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.DialogInterface;

/**
 * 支付失败后不再重试：结束支付并关闭支付窗口
 */
final class CancelConfirmListener implements DialogInterface.OnClickListener {
	final PayFailureHandler owner;
	CancelConfirmListener(PayFailureHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Stops the query, then closes the waiting dialog; the dismiss comes before resetPayState
		// because resetPayState sets waitDialog to null.
		owner.owner.querying = false;
		if (owner.owner.waitDialog != null) {
			owner.owner.waitDialog.dismiss();
			WxUtil.resetPayState(owner.owner);
		}
	}
}
