/*
 * Bridges a CustomPayDialog amount entry to payment: each amount it receives is paid through the
 * owning MorePayDialog's payHandler, using the payment way captured at construction.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class AmountCallbackForwarder implements AmountCallback {
	final MorePayDialog dialog;
	private final CurrencyInfo payWay;
	
	AmountCallbackForwarder(MorePayDialog dialog, CurrencyInfo payWay) {
		this.dialog = dialog;
		this.payWay = payWay;
	}

	@Override
	public final void onAmount(double amount) {
		dialog.payHandler.pay(payWay, amount);
	}
}
