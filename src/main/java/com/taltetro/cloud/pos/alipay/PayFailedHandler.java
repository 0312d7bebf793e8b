/*
 * Answers error codes 1001 and 1002 by asking whether to retry, showing a fixed failure text
 * instead of msg.obj; one listener clears the paying state and the other posts the retry code to
 * payHandler.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PayFailedHandler extends Handler
{
	final PayDialog dialog;

	PayFailedHandler(PayDialog paramPosPayAliPayDialog)
	{
		this.dialog = paramPosPayAliPayDialog;
	}

	public final void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		case 1001:
		case 1002:
			String str = this.dialog.getContext().getString(R.string.pospay_alipay_failed);
			ToastUtil.showWithButtons(this.dialog.getContext(), str, 3, R.string.YES, R.string.NO, new PayRetryCancelListener(this), new PayRetryListener(this));
			break;
		}
	}
}
