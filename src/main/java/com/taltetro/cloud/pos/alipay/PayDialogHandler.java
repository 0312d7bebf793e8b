/*
 * Handles payment and retry codes for PayDialog on its looper. Retry starts a new PayQueryThread
 * and shows the wait dialog's cancel button. Success clears paying, closes both the wait dialog
 * and this dialog, and passes the Bundle's amount and trade numbers to resultCallback.
 * Trade-closed codes and errors close the wait dialog and show a toast, and only the closed codes
 * clear paying.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PayDialogHandler extends Handler
{
	final PayDialog dialog;

	PayDialogHandler(PayDialog paramPosPayAliPayDialog)
	{
		this.dialog = paramPosPayAliPayDialog;
	}

	public final void handleMessage(Message paramMessage)
	{
		switch (paramMessage.what)
		{
		// Default sits first but still matches only unknown codes, which are ignored.
		default:
			return;
		case 1392778995:
			new PayQueryThread(dialog).start();
			if(this.dialog.waitDialog != null)
				this.dialog.waitDialog.showCancelButton();
			return;
		case 1392778992:
			this.dialog.paying = false;
			if(this.dialog.waitDialog != null)
			{
				this.dialog.waitDialog.dismiss();
				this.dialog.waitDialog = null;
			}
			Log.i("MessageAliPaySuccess", "will dismiss");
			try
			{
				Thread.sleep(20L);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			this.dialog.dismiss();

			String out_trade_no = paramMessage.getData().getString("out_trade_no");
			String trade_no = paramMessage.getData().getString("trade_no");
			double pay_amount = paramMessage.getData().getDouble("pay_amount");
			// resultCallback must be set by this point; the order string is out_trade_no, hyphen,
			// trade_no (for example P01-T99), and missing keys yield null and 0.0.
			this.dialog.resultCallback.onResult(pay_amount, out_trade_no + "-" + trade_no);

			return;
		case 1392778996:
			this.dialog.paying = false;
			if(this.dialog.waitDialog != null)
			{
				this.dialog.waitDialog.dismiss();
				this.dialog.waitDialog = null;
			}
			String str2 = this.dialog.getContext().getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(this.dialog.getContext(), str2, 3);
			return;
		case 1392778998:
			this.dialog.paying = false;
			if(this.dialog.waitDialog != null)
			{
				this.dialog.waitDialog.dismiss();
				this.dialog.waitDialog = null;
			}
			String str3 = this.dialog.getContext().getString(R.string.pospay_alipay_tradeclosed);
			ToastUtil.show(this.dialog.getContext(), str3, 3);
			return;
		case 1001:
		case 1002:
			String str1 = paramMessage.obj.toString();
			if(this.dialog.waitDialog != null)
			{
				this.dialog.waitDialog.dismiss();
				this.dialog.waitDialog = null;
			}
			ToastUtil.show(this.dialog.getContext(), str1, 3);
			return;
		}
	}
}
