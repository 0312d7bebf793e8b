/*
 * Captures a context, text and duration so that ToastUtil.show can run later, on whichever thread
 * this Runnable is posted to or run on.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;

/**
 * 消息显示任务
 */
final class MessageShowRunnable implements Runnable
{
    private final Context context;

    private final String message;

    private final int duration;

    MessageShowRunnable(Context context, String message, int duration)
    {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public final void run()
    {
        ToastUtil.show(this.context, this.message, this.duration);
    }
}
