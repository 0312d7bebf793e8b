/*
 * Runs on the handler's looper and turns the codes posted by PayRequestThread into UI steps for an
 * AliUtil2 payment. Final outcomes clear paying and tear down the wait dialog, then either show a
 * toast or hand the result to tradeTask. Code 1001 carries its text in msg.obj. Code 1392778992
 * relies on tradePrefix, tradeNo and totalAmount having been stored on aliUtil2 before it was
 * sent.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class AliUtil2MessageHandler extends Handler
{
	final AliUtil2 aliUtil2;

	AliUtil2MessageHandler(AliUtil2 aliUtil2)
	{
		this.aliUtil2 = aliUtil2;
	}

	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1001:
		case 1002:
			// msg.obj must be non-null here, and PayRequestThread sets it to the trimmed SubMsg or
			// the exception text; unlike the final outcomes, this case leaves paying unchanged.
			String s3 = msg.obj.toString();
			if(aliUtil2.waitDialog != null)
			{
				aliUtil2.waitDialog.dismiss();
				AliUtil2.resetWaitDialog(aliUtil2);
			}
			ToastUtil.show(aliUtil2.context, s3, 3);
			break;

		case 1392778995:
			if(aliUtil2.waitDialog != null)
				aliUtil2.waitDialog.showCancelButton();
			break;

		case 1392778992:
			aliUtil2.paying = false;
			if(aliUtil2.waitDialog != null)
			{
				aliUtil2.waitDialog.dismiss();
				AliUtil2.resetWaitDialog(aliUtil2);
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
			// The order string is prefix, hyphen, trade number, so prefix P01 and trade number T99
			// give P01-T99; PayRequestThread fills tradeNo and totalAmount only on the sale path.
			aliUtil2.tradeTask.onPayResult(aliUtil2.totalAmount, (new StringBuilder(String.valueOf(aliUtil2.tradePrefix))).append("-").append(aliUtil2.tradeNo).toString());
			break;

		case 1392778996:
			aliUtil2.paying = false;
			if(aliUtil2.waitDialog != null)
			{
				aliUtil2.waitDialog.dismiss();
				AliUtil2.resetWaitDialog(aliUtil2);
			}
			String s2 = aliUtil2.context.getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(aliUtil2.context, s2, 3);
			break;

		default:
			break;

		case 1392778998:
			aliUtil2.paying = false;
			if(aliUtil2.waitDialog != null)
			{
				aliUtil2.waitDialog.dismiss();
				AliUtil2.resetWaitDialog(aliUtil2);
			}
			String s4 = aliUtil2.context.getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(aliUtil2.context, s4, 3);
			break;
		}
	}
}
