/*
 * Callback for a payment's result: success carrying an order number, prepay id and flag, or an
 * error message.
 */
package com.taltetro.cloud.pos.posmain;

public interface PayCallback {

    /**
     * 支付成功，返回支付结果
     */
    void onPayResult(double orderNo, String prepayId, String orderFlag);

    /**
     * 支付出错
     */
    void onPayError(String errorMsg);
}
