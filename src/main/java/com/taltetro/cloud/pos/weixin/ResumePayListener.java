/*
 * Dialog button listener that shows a paying progress indicator and then asks WxUtil to resume
 * querying with the handler's owner.
 */
package com.taltetro.cloud.pos.weixin;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

/**
 * 微信支付窗口点击事件
 * 
 *         步骤：
 *         1、点击重试微信支付
 */
final class ResumePayListener implements DialogInterface.OnClickListener{
	final WxPayHandler owner;
	ResumePayListener(WxPayHandler owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ProgressUtil.show(owner.owner.context, "正在支付...");
		WxUtil.resumeQuery(owner.owner);
	}
	
}
