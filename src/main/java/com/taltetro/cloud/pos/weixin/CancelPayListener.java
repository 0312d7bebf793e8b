/*
 * Dialog button listener that acts only when the owner's trade is marked successful: it then shows
 * a cancelling progress indicator and asks WxUtil to cancel that trade.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

/**
 * 取消微信支付窗口点击事件
 * 
 *         步骤：
 *         1、点击取消微信支付窗口
 */
final class CancelPayListener implements DialogInterface.OnClickListener{
	final WxPayHandler owner;
	CancelPayListener(WxPayHandler owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// When tradeSuccess is false the click does nothing here.
		if(owner.owner.tradeSuccess) {
			ProgressUtil.show(owner.owner.context, "正在取消...");
			WxUtil.cancelTrade(owner.owner);
		}
	}

}
