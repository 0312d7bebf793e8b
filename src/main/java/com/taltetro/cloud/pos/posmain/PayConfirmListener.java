/*
 * Checks the amount typed into CustomPayDialog. A valid amount is reported to the dialog's
 * listener and the dialog is closed; otherwise a toast explains the problem and the dialog stays
 * open.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

final class PayConfirmListener implements View.OnClickListener {
	final CustomPayDialog payDialog;

	PayConfirmListener(CustomPayDialog d) {
		payDialog = d;
	}

	public final void onClick(View v) {
		if (ClickGuard.isFastClick()){ return; }
		// Without a listener the tap does nothing and the dialog stays open.
		if (payDialog.listener == null){ return; }

		String paymentRemarks = payDialog.remarksInput.getText().toString();
		String amountString = payDialog.amountInput.getText().toString();
		// Empty input counts as 0, so it fails the positive-amount check below.
		double amount = amountString.length() == 0 ? 0.0 : CommonUtils.parseDoubleSafe(amountString);
		// Rounding to two places happens before both comparisons, so the limit check sees the
		// rounded value.
		amount = CommonUtils.roundDecimal(amount, 2);

		// amount must be greater than 0
		if (amount <= 0) {
			String message = payDialog.activity.getString(R.string.pospay_Message1011);
			Toast.makeText(payDialog.activity, message, Toast.LENGTH_SHORT).show();
		}
		// amount must not exceed the dialog's amount
		else if (amount > payDialog.amount) {
			// The message is a format string that gets the dialog's amount. For example, with a
			// limit of 50 and an input of 60, the toast shows 50 and nothing is reported.
			String message = payDialog.activity.getString(R.string.pospay_Message1012);
			message = String.format(message, payDialog.amount);
			Toast.makeText(payDialog.activity, message, Toast.LENGTH_SHORT).show();
		}
		else {
			// Only an amount that passes both checks reaches the listener, and it is reported
			// before the dialog is cancelled.
			payDialog.listener.onAmount(amount);
			payDialog.cancel();
		}
	}
}
