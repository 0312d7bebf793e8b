/*
 * Pay-result callback that records the captured payment with the reported amount negated, so a
 * result of 50.0 is recorded as -50.0 along with the returned card number.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.alipay.PayResultCallback;
import com.taltetro.cloud.pos.model.CurrencyInfo;

final class RefundPayCallback implements PayResultCallback {
    final PosSaleReturnByBillNo owner;
	private final CurrencyInfo payment;

	RefundPayCallback(PosSaleReturnByBillNo posSaleReturnByBillNo, CurrencyInfo payment) {
		this.owner = posSaleReturnByBillNo;
		this.payment = payment;
	}

	@Override
	public final void onResult(double thisAmount, String cardNo) {
        this.owner.recordPayment(this.payment, -1.0D * thisAmount, cardNo);
	}
}
