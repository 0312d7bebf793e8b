/*
 * Passes a completed payment from WxUtil on to the WxPayDialog that started it.
 */
package com.taltetro.cloud.pos.weixin;

/**
 * 微信支付窗口的支付完成回调：交易成功后把结果交给窗口的调用者
 */
final class WxPayDoneCallback implements CancelCallback {
	final WxPayDialog owner;
	WxPayDoneCallback(WxPayDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel() {
		// payDone picks the sale or refund callback and passes on the amount and trade number that
		// WxUtil holds.
		owner.payDone();
	}
}
