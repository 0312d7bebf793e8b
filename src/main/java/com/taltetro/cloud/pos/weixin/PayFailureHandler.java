/*
 * Handler that turns messages with what 1001 or 1002 into a confirm prompt with NO and YES
 * buttons, each wired to a cancel listener that holds this handler. Any other what value is
 * ignored.
 */
package com.taltetro.cloud.pos.weixin;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 支付异常Handler
 * 
 *         步骤：
 *         1、显示支付失败信息并询问是否确认
 */
final class PayFailureHandler extends Handler{
	
     final WxUtil owner;
     PayFailureHandler(WxUtil owner){
    	 this.owner = owner;
     }
			
	 @Override
	 public final void handleMessage(Message message) {
		 String walipay;
		 switch(message.what) {
		 
		 	case 1001:
		 	case 1002:
		 		// The failure text comes from resources, and message.obj is joined to it by string
		 		// concatenation, so a null obj shows as "null".
		 		walipay = owner.context.getString(R.string.pospay_alipay_failed) + ":" + message.obj;
		 		ToastUtil.showConfirm(owner.context, walipay, 3, R.string.NO, R.string.YES, new CancelDismissListener(this), new CancelConfirmListener(this));
		 		break;
		 }
		 
	 }
	 
}
