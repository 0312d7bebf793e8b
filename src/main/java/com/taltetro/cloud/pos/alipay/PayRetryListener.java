/*
 * Button handler for retrying a failed payment: it posts code 1392778995 to payHandler, where
 * PayDialogHandler starts a new PayQueryThread.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.DialogInterface;
import android.os.Message;

final class PayRetryListener
	implements android.content.DialogInterface.OnClickListener
{
	final PayFailedHandler handler;

	PayRetryListener(PayFailedHandler handler)
	{
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Message message = handler.dialog.payHandler.obtainMessage();
		message.what = 1392778995;
		handler.dialog.payHandler.sendMessage(message);
	}
}
