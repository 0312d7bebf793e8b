/*
 * Handles messages for the cash report dialog on the thread the handler is bound to. Code 10 shows
 * the message text as a toast, and 12 shows the server time in the end time view. Code 1000
 * refreshes the report list and dismisses the progress dialog. Codes 1001 and 1002 empty the
 * report, dismiss progress and show the message in a dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class ReportHandler extends Handler {
    final CashReportDialog dialog;

    ReportHandler(CashReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        switch (paramMessage.what) {
            case 10:
                // The message's obj is shown as text through String.valueOf, so a null obj shows
                // "null".
                ToastUtil.showMessage(this.dialog.getContext(), String.valueOf(paramMessage.obj), 1);
                break;
            case 12:
                this.dialog.endTimeView.setText(this.dialog.timeLabel + this.dialog.serverZoneTime);
                break;
            case 1000:
                this.dialog.reportAdapter.notifyDataSetChanged();
                ProgressUtil.dismiss();
                break;
            case 1001:
            case 1002:
                this.dialog.reportLines.clear();
                this.dialog.reportAdapter.notifyDataSetChanged();
                ProgressUtil.dismiss();
                // Each failure builds a new dialog so that its own message is shown.
                this.dialog.resultDialog = ToastUtil.showMessage(this.dialog.getContext(), String.valueOf(paramMessage.obj), 3);
                break;
        }

        // The base handler is still called after every code, including codes not matched above.
        super.handleMessage(paramMessage);
    }
}
