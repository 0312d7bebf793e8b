/*
 * Handles the cancel button of the sale-return confirmation by only writing a log line. The bill,
 * its rows and the dialog stay as they were.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.util.Log;

final class CancelClickListener2 implements DialogInterface.OnClickListener
{
	final PosSaleReturnByBillNo activity;

	CancelClickListener2(PosSaleReturnByBillNo posSaleReturnByBillNo)
    {
		this.activity = posSaleReturnByBillNo;
    }

	// 取消销售退货
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        Log.i("SaleReturn", "Cancel");
    }
}
