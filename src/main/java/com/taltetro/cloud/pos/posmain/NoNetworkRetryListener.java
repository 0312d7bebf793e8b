/*
 * Dialog button handler that calls FetchBillDialog.rejectMobileOrder with refund mode 0;
 * FetchBillHandler attaches it as the third button of its failed-reject prompt.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class NoNetworkRetryListener implements
	DialogInterface.OnClickListener
{
	
	final FetchBillHandler handler;
	
	NoNetworkRetryListener(FetchBillHandler fetchBillHandler)
	{
		handler = fetchBillHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FetchBillDialog.rejectMobileOrder(handler.dialog, 0);
	}
}
