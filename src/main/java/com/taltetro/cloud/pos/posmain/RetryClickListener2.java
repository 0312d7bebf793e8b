/*
 * Negative button of the dialog ReturnMessageHandler shows on message 12. It calls the activity's
 * postPosData again and does nothing else.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class RetryClickListener2 implements DialogInterface.OnClickListener
{
    final ReturnMessageHandler handler;

    RetryClickListener2(ReturnMessageHandler returnMessageHandler)
    {
        this.handler = returnMessageHandler;
    }

    //重试
    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        this.handler.activity.postPosData();
    }
}
