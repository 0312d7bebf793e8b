/*
 * Order callback for the payment dialog. A paid order is recorded through addPayment with its
 * method, amount, serial number and date, plus 0 as the last argument. Cancellation and errors
 * only produce toasts.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.util.ToastUtil;

/**
 * 支付回调方法
 *
*/
final class PaymentCallback implements OrderCallback {

    /**
     * 内部对象
     */
    final PaymentDialog paymentDialog;

    /**
     * 构造方法
     */
    PaymentCallback(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void onCancel() {

        // 支付取消
        ToastUtil.showToast(paymentDialog.getContext(), "交易取消！", 2);
    }

    @Override
    public final void onOrderPaid(CurrencyInfo payment, double payAmount, String paySerialNo, String paySerialDate) {

        paymentDialog.addPayment(payment, payAmount, paySerialNo, paySerialDate, 0L);
    }

    @Override
    public final void onOrderError(String errorMessage) {

        // The error text is shown as received; durations 2 and 3 go to ToastUtil as plain numbers,
        // not Toast constants.
        ToastUtil.showToast(paymentDialog.getContext(), errorMessage, 3);
    }
}
