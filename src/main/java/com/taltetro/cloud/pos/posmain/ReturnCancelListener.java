/*
 * After a print failure, drops the selected bill from the fetch-bill list when printed is false,
 * or when printed is true and returnMode is 1; in every other case the bill stays listed.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ReturnCancelListener implements DialogInterface.OnClickListener
{
	
	final FetchBillHandler handler;
	
	ReturnCancelListener(FetchBillHandler fetchBillHandler)
	{
		handler = fetchBillHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int which)
	{
		if (!handler.dialog.printed)
		{
			handler.dialog.removeSelectedBill();
		}
		else
		{
			if (handler.dialog.returnMode == 1)
			{
				handler.dialog.removeSelectedBill();
			}
		}
	}
}
