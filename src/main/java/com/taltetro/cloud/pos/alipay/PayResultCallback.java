/*
 * Callback receiving a trade's paid amount and its out trade number.
 */
package com.taltetro.cloud.pos.alipay;

public interface PayResultCallback {

    public abstract void onResult(double outTradePayAmount, String outTradeNo);

}
