/*
 * Receives the outcome of an external POS payment started by RechargeDialog. Cancel and error show
 * toasts, and a paid order goes on with the recharge.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.util.ToastUtil;

final class PosPayCallback implements OrderCallback {

    final RechargeDialog dialog;

    PosPayCallback(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void onCancel() {
        ToastUtil.show(this.dialog.getContext(), "交易取消！", 2);
    }

    public final void onOrderError(String errmsg) {
        ToastUtil.show(this.dialog.getContext(), errmsg, 3);
    }

    public final void onOrderPaid(CurrencyInfo currencyInfo, double d, String str, String str2) {
        // The third argument lands in cardNumEdit, which MemberSavingThread sends as PayCardNo for
        // every way except SYT.
        this.dialog.cardNumEdit.setText(str);
        this.dialog.submitRecharge("");
    }
}
