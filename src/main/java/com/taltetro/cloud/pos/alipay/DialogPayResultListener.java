/*
 * Bridges a payment success into PayDialog: it closes the dialog first, then passes amount and
 * order string to each of its two listeners that is set.
 */
package com.taltetro.cloud.pos.alipay;

final class DialogPayResultListener
	implements PayResultListener2
{
	final PayDialog dialog;

	DialogPayResultListener(PayDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onPayResult(double totalAmount, String orderNo)
	{
		dialog.dismiss();

		if(dialog.resultListener != null)
			dialog.resultListener.onResult(totalAmount, orderNo);
		if(dialog.resultCallback != null)
			dialog.resultCallback.onResult(totalAmount, orderNo);
	}
}
