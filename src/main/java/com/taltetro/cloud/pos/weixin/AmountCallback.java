/*
 * Callback contract that receives a manually entered amount together with its trade string.
 */
package com.taltetro.cloud.pos.weixin;

/**
 * 微信手动输入金额信息接口
 * 
 *         步骤：
 *         1、微信手动输入金额成功后，接收输入的金额信息实现
 */
public interface AmountCallback {
	public abstract void onAmountEntered(double paymentSum, String trade);
}
