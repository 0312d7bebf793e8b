/*
 * Callback for an order's outcome: paid with currency, price, trade number and straightDownTalkno,
 * failed with a message, or cancelled.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.CurrencyInfo;

public interface OrderCallback {

    void onOrderPaid(CurrencyInfo currency, double price, String tradeNo, String straightDownTalkno);

    void onOrderError(String errorMsg);

    void onCancel();
}
