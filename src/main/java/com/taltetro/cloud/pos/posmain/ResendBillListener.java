/*
 * Sends the kitchen bill again through sendBill with the dialog's selectedCardNo and detailRows,
 * but only while printed is false; FetchBillHandler attaches it to the print-failure prompt.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class ResendBillListener implements DialogInterface.OnClickListener
{
	
	final FetchBillHandler handler;
	
	ResendBillListener(FetchBillHandler fetchBillHandler)
	{
		handler = fetchBillHandler;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (!handler.dialog.printed)
		{
			handler.dialog.sendBill(handler.dialog.selectedCardNo, handler.dialog.detailRows);
		}
	}
}
