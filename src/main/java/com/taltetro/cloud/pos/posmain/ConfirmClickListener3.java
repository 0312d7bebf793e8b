/*
 * Positive button of the dialog ReturnMessageHandler shows on message 12. It resets the activity's
 * bill, closes the progress indicator and then dismisses the return screen, in that order.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

final class ConfirmClickListener3 implements DialogInterface.OnClickListener
{
    final ReturnMessageHandler handler;

    ConfirmClickListener3(ReturnMessageHandler sendMsgHandler)
    {
        this.handler = sendMsgHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        // 重置销售单对象
        this.handler.activity.resetBill();

        // 关闭等待界面提示
        ProgressUtil.dismiss();

        // 关闭销售退货对话框
        this.handler.activity.dismiss();
    }
}
