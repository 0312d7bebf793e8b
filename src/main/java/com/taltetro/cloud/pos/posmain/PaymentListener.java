package com.taltetro.cloud.pos.posmain;

/**
 * PayResultHandler2 calls this after the recharge request succeeds and the dialog has closed.
 */
public interface PaymentListener {

	/**
	 * 支付完成
	 * 
	 * @param paymentId
	 *            支付方式的ID
	 */
	void onPaymentDone(String paymentId);
}
