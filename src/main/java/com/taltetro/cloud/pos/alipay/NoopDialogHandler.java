/*
 * Handler bound to PayDialog whose switch has no cases, so every message it receives is dropped.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;

final class NoopDialogHandler extends Handler
{
	final PayDialog dialog;

	NoopDialogHandler(PayDialog paramPosPayAliPayDialog)
	{
		this.dialog = paramPosPayAliPayDialog;
	}

	public final void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		}
		return;
	}
}
