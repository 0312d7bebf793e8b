/*
 * TradeResult plus the trade status PayQueryThread reads from query responses.
 */
package com.taltetro.cloud.pos.alipay;

public final class PayQueryResult extends TradeResult {
    public String tradeStatus;
}
