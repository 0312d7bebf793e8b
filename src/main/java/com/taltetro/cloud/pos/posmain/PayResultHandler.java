/*
 * Turns messages 1 and 2 into calls on the activity's dialogListener. Message 1 calls onPayResult
 * with totalAmountValue, an empty prepay id and lastAmount. Message 2 calls onPayError with
 * lastCardNo. Other codes, or a null listener, are ignored.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

final class PayResultHandler extends Handler {

    final PosMainActivity activity;

    PayResultHandler(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                //支付成功
                if (activity.dialogListener != null) {
                    activity.dialogListener.onPayResult(activity.totalAmountValue, "", activity.lastAmount);
                }
                break;
            case 2:
                //支付失败
                if (activity.dialogListener != null) {
                    activity.dialogListener.onPayError(activity.lastCardNo);
                }
                break;
        }
    }
}
