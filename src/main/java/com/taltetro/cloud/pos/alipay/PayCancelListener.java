/*
 * Callback run by AliPayWaitDialog.cancelPayment when the user cancels a payment.
 */
package com.taltetro.cloud.pos.alipay;

public interface PayCancelListener {
	public void onCancel();
}
