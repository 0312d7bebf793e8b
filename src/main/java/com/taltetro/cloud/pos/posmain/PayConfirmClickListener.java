/*
 * Dialog button handler that, on click, records the payment captured at construction against the
 * owner's current amount, passing an empty string as recordPayment's card-number argument.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class PayConfirmClickListener implements DialogInterface.OnClickListener {
    final PosSaleReturnByBillNo owner;
	private final CurrencyInfo payment;

	PayConfirmClickListener(PosSaleReturnByBillNo posSaleReturnByBillNo, CurrencyInfo payment12) {
		this.owner = posSaleReturnByBillNo;
		this.payment = payment12;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.recordPayment(this.payment, this.owner.amount, "");
	}
}
