/*
 * A Handler tied to NetSyncThread and passed to offline bill submission requests; handleMessage
 * only reads the message code.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Message;

/**
 * 断网单据提交的消息处理
 */
final class OffCommitHandler extends Handler
{
    final NetSyncThread owner;

    OffCommitHandler(NetSyncThread owner)
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        int requestResult = msg.what;
    }
}
