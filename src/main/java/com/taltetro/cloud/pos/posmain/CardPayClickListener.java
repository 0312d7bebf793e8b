/*
 * Click handler for the card payment button. Unless ClickGuard reports a blocked click, it calls
 * PaymentDialog.showBillDiscount with the owning dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

/**
 * 卡支付
 *
*/
final class CardPayClickListener implements View.OnClickListener {

    /**
     * 内部内对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    CardPayClickListener(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onClick(View view) {

        if (ClickGuard.isBlocked())
            return;
        // 用卡支付
        PaymentDialog.showBillDiscount(paymentDialog);
    }
}
