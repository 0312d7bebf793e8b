/*
 * Retries rejecting the mobile order by calling FetchBillDialog.rejectMobileOrder with refund mode
 * 1; it is the first button of FetchBillHandler's failed-reject prompt.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class RetryPrintListener2 implements DialogInterface.OnClickListener
{
	
	final FetchBillHandler handler;
	
	RetryPrintListener2(FetchBillHandler fetchBillHandler)
	{
		handler = fetchBillHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FetchBillDialog.rejectMobileOrder(handler.dialog, 1);
	}
}
