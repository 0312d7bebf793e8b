/*
 * Turns a ZFB pay result into a recharge submission. It calls submitRecharge with an empty card
 * number and ignores both arguments.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.alipay.PayResultListener2;

final class AliPayCallback2 implements PayResultListener2 {

    final RechargeDialog dialog;

    AliPayCallback2(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void onPayResult(double d, String cardno) {
        this.dialog.submitRecharge("");
    }
}
