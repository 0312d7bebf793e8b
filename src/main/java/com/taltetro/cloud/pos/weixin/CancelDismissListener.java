/*
 * Dialog button that retries a failed payment by sending a message to the owning WxUtil's
 * payHandler.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 支付失败后选择重试：向WxPayHandler发送1392778995，重新提交支付
 */
final class CancelDismissListener implements DialogInterface.OnClickListener {
	final PayFailureHandler owner;
	CancelDismissListener(PayFailureHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The message goes through the handler's queue, so the retry runs on that handler's thread
		// and not inside this click.
		Message msg = owner.owner.payHandler.obtainMessage();
		msg.what = 1392778995;
		owner.owner.payHandler.sendMessage(msg);
	}
}
