/*
 * Adapts the PayCancelListener contract to the dialog by forwarding onCancel to the static
 * WxPayDialog.cancelPayment with the owner dialog.
 */
package com.taltetro.cloud.pos.weixin;

import com.taltetro.cloud.pos.alipay.PayCancelListener;

/**
 * 微信取消支付回调
 * 
 *         步骤：
 *         1、接收微信手动输入金额窗口取消信息
 */
final class WxCancelCallback implements PayCancelListener {
	final WxPayDialog owner;
	WxCancelCallback(WxPayDialog owner){
		this.owner = owner;
	}
	
	@Override
	public final void onCancel() {
		WxPayDialog.cancelPayment(owner);
	}
}
