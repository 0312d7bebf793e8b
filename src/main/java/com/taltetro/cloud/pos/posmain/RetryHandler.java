/*
 * Retries a failed bill lookup: on message 1001 or 1002 it queries the current billNo again while
 * queryPage is 3 or less, and after that shows an error dialog with the message text.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class RetryHandler extends Handler {
    final PosMainActivity activity;

    RetryHandler(PosMainActivity posMainActivity) {
        this.activity = posMainActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1001:
            case 1002:
                // For example, with queryPage 3 the bill is queried again, while with 4 the
                // progress view is dismissed and pospay_Message1020 is shown with obj's text on
                // the next line; queryPage is not changed here.
                if (this.activity.queryPage > 3) {
                    ProgressUtil.dismiss();
                    ToastUtil.showMessageDialog(this.activity, new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(this.activity.getString(R.string.pospay_Message1020))).append("\r\n").toString())).append(message.obj.toString()).toString(), 3, new DismissClickListener2(this), false);
                    break;
                }
                this.activity.queryBillByNo(this.activity.billNo);
                break;
        }
        super.handleMessage(message);
    }
}
