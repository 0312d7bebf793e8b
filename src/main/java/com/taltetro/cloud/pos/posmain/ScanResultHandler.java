/*
 * Puts each barcode that ScanTask posts into cardNumEdit, on the thread that created the dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

final class ScanResultHandler extends Handler {

    final RechargeDialog dialog;

    ScanResultHandler(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void handleMessage(Message message) {
        this.dialog.cardNumEdit.setText(message.obj.toString());
    }
}
