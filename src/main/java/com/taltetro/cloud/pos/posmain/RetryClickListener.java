/*
 * Dialog button listener that, on click, runs the return dialog's reversal for the order number
 * captured at construction, with the dialog's main activity as context.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class RetryClickListener implements android.content.DialogInterface.OnClickListener
{
    final ReturnByBillNoDialog outer;
    private final String text;

    RetryClickListener(ReturnByBillNoDialog outerDialog, String orderNo)
    {
        outer = outerDialog;
        text = orderNo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        outer.reverseKoolPay(outer.mainActivity, text);
    }
}
