/*
 * Reruns the value card dialog's member search whenever a payment completes, ignoring the card
 * number passed in.
 */
package com.taltetro.cloud.pos.posmain;

final class ValueCallback implements PaymentListener {
    final ValueCardPayDialog dialog;

    ValueCallback(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void onPaymentDone(String cardNo) {
        this.dialog.searchMember();
    }
}
