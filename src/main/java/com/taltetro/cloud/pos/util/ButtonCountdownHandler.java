/*
 * Applies countdown messages to a button on the handler's thread: code 0 replaces the button text
 * with the "showTime" bundle string, code 2 clicks the button, and other codes do nothing.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 *读秒按钮的消息处理
 */
final class ButtonCountdownHandler extends Handler
{
    @Override
    public final void handleMessage(Message msg)
    {
        Button button;

        switch (msg.what)
        {
            case 0:
                button = (Button) msg.obj;
                button.setText(msg.getData().getString("showTime"));
                break;

            default:
                break;

            case 2:

                button = (Button) msg.obj;
                button.performClick();
                break;
        }

        super.handleMessage(msg);
    }
}
