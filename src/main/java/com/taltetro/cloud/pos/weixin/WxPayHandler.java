/*
 * Handler that reacts to payment result messages. It dismisses the owner's wait dialog and resets
 * pay state, hides the progress indicator, and then prompts, shows a toast, notifies or retries.
 * It reads and writes the owner's querying flag, waitDialog and cancelCallback. Codes 1001 and
 * 1002 offer retry or cancel, three other codes end the query, and 1392778995 resumes it.
 */
package com.taltetro.cloud.pos.weixin;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 微信支付信息处理器
 * 
 *         步骤：
 *         1、根据支付结果消息，处理支付后的操作 
 */
final class WxPayHandler extends Handler{
	
	final WxUtil owner;
	WxPayHandler(WxUtil owner){
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message message) {
		String alipay;
		switch(message.what) {
			case 1001:
			case 1002:
				// message.obj must be non-null here because toString is called on it, and its raw
				// text is shown as the prompt.
				alipay = message.obj.toString();
				if (owner.waitDialog != null) {
					owner.waitDialog.dismiss();
					// resetPayState runs only when a wait dialog exists, so with no dialog the pay
					// state is left as is.
					WxUtil.resetPayState(owner);
				}
				ProgressUtil.hide();
				ToastUtil.showConfirm(owner.context, alipay, 0, R.string.CANCEL, R.string.tryagain, new ResumePayListener(this), new CancelPayListener(this));
				break;
				
			case 1392778998:
				// querying is cleared in the three closing cases but not for 1001, 1002 or
				// 1392778995.
				owner.querying = false;
				if (owner.waitDialog != null) {
					owner.waitDialog.dismiss();
					WxUtil.resetPayState(owner);
				}
				ProgressUtil.hide();
				alipay = owner.context.getString(R.string.pospay_alipay_tradeclosed);
				ToastUtil.show(owner.context, alipay, 0);
				break;	
				
			case 1392778992:
				owner.querying = false;
				if (owner.waitDialog != null) {
					owner.waitDialog.dismiss();
					WxUtil.resetPayState(owner);
				}	
				ProgressUtil.hide();
				// The cancel callback is optional; when it is set, it is told only after the
				// dialog and progress indicator are gone.
				if (owner.cancelCallback != null)
					owner.cancelCallback.onCancel();
				try {
					// This sleep blocks the thread running this handler for 20 ms.
					Thread.sleep(20L);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				break;					
				
			case 1392778996:
				owner.querying = false;
				if (owner.waitDialog != null) {
					owner.waitDialog.dismiss();
					WxUtil.resetPayState(owner);
				}
				ProgressUtil.hide();
				alipay = owner.context.getString(R.string.pospay_alipay_tradeclosed);
				// Same text as the case above, but passed with duration argument 3 instead of 0.
				ToastUtil.show(owner.context, alipay, 3);
				break;	
				
			case 1392778995:
				// Resumes the query first, then resubmits through the wait dialog if there is one.
				WxUtil.resumeQuery(owner);
				if (owner.waitDialog != null)
					owner.waitDialog.submitPay();
				ProgressUtil.hide();
				break;	
		}
	}
	
}
