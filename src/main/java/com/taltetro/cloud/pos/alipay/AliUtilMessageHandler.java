/*
 * Turns messages about an AliUtil trade query into UI steps. Error codes show msg.obj as a toast,
 * and the retry code starts AliUtil's worker and offers a cancel button. Final outcomes clear
 * querying, remove the wait dialog, and either report the paid amount to payment or show the
 * trade-closed text. Unlike the AliUtil2 variant, success data comes from the message's Bundle
 * rather than from fields.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class AliUtilMessageHandler extends Handler
{
	final AliUtil aliUtil;

	AliUtilMessageHandler(AliUtil aliUtil)
	{
		this.aliUtil = aliUtil;
	}

	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1001:
		case 1002:
			String s3 = msg.obj.toString();
			if(aliUtil.waitDialog != null)
			{
				aliUtil.waitDialog.dismiss();
				AliUtil.resetWaitDialog(aliUtil);
			}
			ToastUtil.show(aliUtil.context, s3, 3);
			break;

		case 1392778995:
			AliUtil.startWorker(aliUtil);
			if(aliUtil.waitDialog != null)
				aliUtil.waitDialog.showCancelButton();
			break;

		case 1392778992:
			aliUtil.querying = false;
			if(aliUtil.waitDialog != null)
			{
				aliUtil.waitDialog.dismiss();
				AliUtil.resetWaitDialog(aliUtil);
			}
			Log.i("MessageAliPaySuccess", "will dismiss");
			try
			{
				Thread.sleep(20L);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			// These keys match the Bundle that PayQueryThread2 builds, where pay_amount is the
			// requested amount rather than a value read from the reply; missing keys give null
			// strings, joined as "null", and an amount of 0.0.
			String s = msg.getData().getString("out_trade_no");
			String s1 = msg.getData().getString("trade_no");
			double d1 = msg.getData().getDouble("pay_amount");
			PayListener paylistener = aliUtil.payment;
			paylistener.onResult(d1, (new StringBuilder(String.valueOf(s))).append("-").append(s1).toString());
			break;

		case 1392778996:
			aliUtil.querying = false;
			if(aliUtil.waitDialog != null)
			{
				aliUtil.waitDialog.dismiss();
				AliUtil.resetWaitDialog(aliUtil);
			}
			String s2 = aliUtil.context.getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(aliUtil.context, s2, 3);
			break;

		default:
			break;

		case 1392778998:
			aliUtil.querying = false;
			if(aliUtil.waitDialog != null)
			{
				aliUtil.waitDialog.dismiss();
				AliUtil.resetWaitDialog(aliUtil);
			}
			String s4 = aliUtil.context.getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(aliUtil.context, s4, 3);
			break;
		}
	}
}
