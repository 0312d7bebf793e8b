/*
 * Receives the paid amount and out trade number of a trade.
 */
package com.taltetro.cloud.pos.alipay;

public interface PayResultListener {
	public abstract void onResult(double outTradePayAmount, String outTradeNo);
}
