/*
 * Shows login-related text on the owner's context: only message code 79 is handled, toasting
 * msg.obj with duration 1, while other codes, including NetSyncThread's 1002 failures, do nothing.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Message;

/**
 *
 * 登陆消息响应处理
 *
 */
final class LoginHandler extends Handler
{

    final NetSyncThread owner;

    LoginHandler(NetSyncThread owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
            case 79:
                ToastUtil.show(this.owner.context, msg.obj.toString(), 1);
                break;
        }
    }
}
