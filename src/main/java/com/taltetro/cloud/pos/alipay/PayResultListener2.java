/*
 * Success callback taking amount and order string; AliUtil2MessageHandler calls it.
 */
package com.taltetro.cloud.pos.alipay;

public interface PayResultListener2
{

    public abstract void onPayResult(double d, String s);
}
