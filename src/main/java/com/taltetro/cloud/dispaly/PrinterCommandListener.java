/*
 * Click handler that fills the first eleven slots of the activity's shared buffer with a fixed
 * sequence and sends it through the activity's output stream.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

import java.io.IOException;

/**
 * 发送显示命令
 */
final class PrinterCommandListener implements View.OnClickListener {
    final KexianActivity activity;

    PrinterCommandListener(KexianActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // ESC s 4, ESC Q A, "26.4", 回车
        this.activity.buffer[0] = 0x1B;
        this.activity.buffer[1] = 0x73;
        this.activity.buffer[2] = 0x34;
        this.activity.buffer[3] = 0x1B;
        this.activity.buffer[4] = 0x51;
        this.activity.buffer[5] = 0x41;
        this.activity.buffer[6] = 0x32;
        this.activity.buffer[7] = 0x36;
        this.activity.buffer[8] = 0x2E;
        this.activity.buffer[9] = 0x34;
        this.activity.buffer[10] = 0x0D;
        try {
            // Only the first 11 bytes are written, so any later bytes left in the shared buffer by
            // other handlers are not sent.
            this.activity.out.write(this.activity.buffer, 0, 11);
            this.activity.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
