/*
 * Writes each message's obj text into PayDialog's voucher field, whatever the code; obj must be
 * non-null, and it runs on the dialog's looper.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;

final class VoucherTextHandler extends Handler
{
	final PayDialog dialog;

	VoucherTextHandler(PayDialog paramPosPayAliPayDialog)
	{
		this.dialog = paramPosPayAliPayDialog;
	}

	public final void handleMessage(Message paramMessage)
	{
		String str = paramMessage.obj.toString();
		this.dialog.voucherNoEdit.setText(str);
	}
}
