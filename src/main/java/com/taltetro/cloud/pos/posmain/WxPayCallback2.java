/*
 * Registered as wxUtil.cancelCallback in onCreate; its onCancel submits the recharge with an empty
 * card number.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.weixin.CancelCallback;

final class WxPayCallback2 implements CancelCallback {

    final RechargeDialog dialog;

    WxPayCallback2(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void onCancel() {
        this.dialog.submitRecharge("");
    }
}
