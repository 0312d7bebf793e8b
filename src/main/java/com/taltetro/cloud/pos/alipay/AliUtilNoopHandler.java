/*
 * Handler holding an AliUtil whose switch has no cases, so it ignores every message.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;

final class AliUtilNoopHandler extends Handler
{
	final AliUtil aliUtil;

	AliUtilNoopHandler(AliUtil aliUtil)
	{
		this.aliUtil = aliUtil;
	}

	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		}
	}
}
