/*
 * Drives a once-per-second button countdown. Each run posts a text update to the handler and
 * reschedules itself until the shared ToastUtil.countdownSeconds counter reaches zero. At zero it
 * posts a click message and stops rescheduling.
 */
package com.taltetro.cloud.pos.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * 读秒任务，用于显示读秒效果
 */
final class ButtonCountdownTask implements Runnable
{
    private final Handler handler;

    private final Button button;

    private final String label;

    ButtonCountdownTask(Handler handler, Button button, String label)
    {
        this.handler = handler;
        this.button = button;
        this.label = label;
    }

    @Override
    public final void run()
    {
        Bundle bundle;
        Message message;
        String showMessage;

        // The counter is static and shared, so it is reset to 5 here for the next countdown; e.g.
        // starting at 3 with label "OK", the button shows OK【3】, OK【2】, OK【1】, then is clicked.
        if (ToastUtil.countdownSeconds <= 0)
        {
            this.handler.sendMessage(this.handler.obtainMessage(2, this.button));
            ToastUtil.countdownSeconds = 5;
        }
        else
        {
            showMessage =
                    new StringBuilder(String.valueOf(this.label)).append("【").append((ToastUtil.countdownSeconds--))
                                                                 .append("】").toString();

            bundle = new Bundle();
            bundle.putString("showTime", showMessage);
            message = new Message();
            message.setData(bundle);
            message.obj = this.button;
            message.what = 0;
            this.handler.sendMessage(message);
            this.handler.postDelayed(this, 1000L);
        }
    }
}
