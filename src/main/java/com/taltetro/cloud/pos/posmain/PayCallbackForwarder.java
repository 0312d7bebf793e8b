/*
 * Relays a confirmed bank card payment's amount, card and sign values from BankCardDialog to the
 * owning MorePayDialog's payHandler.
 */
package com.taltetro.cloud.pos.posmain;

final class PayCallbackForwarder implements BankCardCallback {
	final MorePayDialog dialog;
	
	PayCallbackForwarder(MorePayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void confirmPayment(double payMoney, String bankCard, String sign) {
		dialog.payHandler.payByBankCard(payMoney, bankCard, sign);
	}
}
