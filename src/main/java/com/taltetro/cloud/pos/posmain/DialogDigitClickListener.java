/*
 * Dialog button handler that, when clicked, passes the owner's current amount and the bill number
 * captured at construction to the owner's appendDigit method.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class DialogDigitClickListener implements DialogInterface.OnClickListener {
    final PosSaleReturnByBillNo owner;
	private final String billNo;

	DialogDigitClickListener(PosSaleReturnByBillNo posSaleReturnByBillNo, String billNo) {
		this.owner = posSaleReturnByBillNo;
		this.billNo = billNo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.appendDigit(owner.amount, this.billNo);
	}
}
