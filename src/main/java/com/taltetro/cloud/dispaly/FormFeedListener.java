/*
 * Click handler that sends one form-feed byte, 0x0C, through the activity's output stream. It
 * reuses the first slot of the activity's shared buffer and prints any write error.
 */
package com.taltetro.cloud.dispaly;

import android.view.View;

import java.io.IOException;

/**
 * 监听换页
 */
final class FormFeedListener implements View.OnClickListener {
    final KexianActivity activity;

    FormFeedListener(KexianActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // FF
        this.activity.buffer[0] = 0x0C;
        try {
            this.activity.out.write(this.activity.buffer, 0, 1);
            this.activity.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
