/*
 * Click handler that only opens the dialog's keypad input through showKeypadDialog; unlike the
 * payment buttons, it makes no ClickGuard check.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

/**
 * 确认按钮
 *
 */
final class SubmitClickListener implements View.OnClickListener {

    final PaymentDialog paymentDialog;

    SubmitClickListener(PaymentDialog dialog) {

        this.paymentDialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        //显示键盘输入框
        paymentDialog.showKeypadDialog();
    }
}
