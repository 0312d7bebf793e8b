/*
 * Closes the payment screen, but only if the dialog's popup window exists and is still showing. It
 * then clears the sale items, dismisses the popup and dismisses the dialog.
 */
package com.taltetro.cloud.pos.posmain;

/**
 * 自动结束
 *
*/
final class AutoCloseRunnable implements Runnable {

    final PaymentDialog paymentDialog;


    AutoCloseRunnable(PaymentDialog dialog) {
        paymentDialog = dialog;
    }

    @Override
    public final void run() {

        if (paymentDialog.popupWindow != null) {
            if (paymentDialog.popupWindow.isShowing()) {
                paymentDialog.activity.clearSaleItems();
                paymentDialog.popupWindow.dismiss();
                paymentDialog.dismiss();
            }
        }
    }
}
