/*
 * Button handler for declining a retry after a failed payment: it clears the dialog's paying flag
 * and dismisses and drops any wait dialog, without a toast.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.DialogInterface;

final class PayRetryCancelListener
	implements android.content.DialogInterface.OnClickListener
{
	final PayFailedHandler handler;

	PayRetryCancelListener(PayFailedHandler handler)
	{
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		handler.dialog.paying = false;
		if(handler.dialog.waitDialog != null)
		{
			handler.dialog.waitDialog.dismiss();
			handler.dialog.waitDialog = null;
		}
	}
}
