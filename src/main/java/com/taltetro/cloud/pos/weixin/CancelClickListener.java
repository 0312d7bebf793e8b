/*
 * Click listener that cancels the dialog it was built with when its view is tapped.
 */
package com.taltetro.cloud.pos.weixin;

import android.view.View;

/**
 * 取消微信手动输入金额窗口点击事件
 * 
 *         步骤：
 *         1、点击取消微信手动输入金额窗口
 * 
 */
final class CancelClickListener implements View.OnClickListener{
	final WxPayDialog dialog;
	CancelClickListener(WxPayDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.cancel();
	}

}
