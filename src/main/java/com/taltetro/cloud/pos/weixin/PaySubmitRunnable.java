/*
 * Runnable that reads the dialog's amount text and passes it, with the dialog's subject and
 * orderNoBase, to startRefund.
 */
package com.taltetro.cloud.pos.weixin;

/**
 * 提交支付线程
 * 
 *         步骤：
 *         1、接收微信手动输入金额窗口支付金额
 */
final class PaySubmitRunnable implements Runnable {
    final WxPayDialog owner;

    PaySubmitRunnable(WxPayDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String title = owner.amountView.getText().toString();
        owner.startRefund(owner.subject, title, owner.orderNoBase);
    }

}
