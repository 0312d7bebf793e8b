package com.taltetro.cloud.pos.posmain;

/**
 * Called only with an amount above zero and not above the due amount. The dialog always passes the
 * same paywayNo.
 */
public interface BankCardCallback {

    /**
     * 确认刷卡支付
     * @param amount 支付金额
     * @param voucherNo 小票号
     * @param paywayNo 支付方式编号
     */
    void confirmPayment(double amount, String voucherNo, String paywayNo);
}
