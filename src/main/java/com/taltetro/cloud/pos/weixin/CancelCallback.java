/*
 * Lets a listener run one action when a payment completes.
 */
package com.taltetro.cloud.pos.weixin;

/**
 * 微信支付完成回调：WxPayHandler在交易成功（1392778992）后调用onCancel()
 */
public interface CancelCallback {
	void onCancel();
}
