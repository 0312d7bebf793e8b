/*
 * Confirm button of the return dialog. It commits the return with the currency info given at
 * construction and the activity's returnTotal as read at click time, passing an empty string as
 * the third argument.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.CurrencyInfo;

final class ReturnConfirmListener implements DialogInterface.OnClickListener
{
	final PosSaleReturnByBillNo activity;
	private final CurrencyInfo billInfo;

	ReturnConfirmListener(PosSaleReturnByBillNo posSaleReturnByBillNo, CurrencyInfo currencyInfo)
	{
        this.activity = posSaleReturnByBillNo;
		this.billInfo = currencyInfo;
    }

	// 确定退货
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
    {
		this.activity.commitReturn(this.billInfo, this.activity.returnTotal, "");
	}
}
