/*
 * Handles payHandler messages on the thread that built the RechargeDialog. Message 8 closes the
 * progress view and the dialog, then either reports the payment way id to resultListener or shows
 * a toast. Message 1000 only closes progress, and 1001 and 1002 show their obj text first.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class PayResultHandler2 extends Handler {

    final RechargeDialog dialog;

    PayResultHandler2(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void handleMessage(Message message) {
        ProgressUtil.setContext(this.dialog.context);
        switch (message.what) {
            case 8:
                ProgressUtil.dismiss();
                this.dialog.dismiss();
                if (this.dialog.resultListener != null) {
                    this.dialog.resultListener.onPaymentDone(new StringBuilder(String.valueOf(this.dialog.selectedWay.id)).toString());
                    return;
                } else {
                    ToastUtil.show(this.dialog.context, "支付成功", 0);
                    return;
                }
            case 1000:
                ProgressUtil.dismiss();
                return;
            case 1001:
            case 1002:
                // obj must be non-null here, because toString is called on it.
                ToastUtil.show(this.dialog.context, message.obj.toString(), 3);
                ProgressUtil.dismiss();
                return;
            default:
                return;
        }
    }
}
