/*
 * Receives text from a payment-style input and starts a member search with it.
 */
package com.taltetro.cloud.pos.posmain;

final class CardNumberInputListener implements PaymentListener {
    final PosMainMemberDialog dialog;
    
    CardNumberInputListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onPaymentDone(String text) {
        // The text is stored on the dialog before the search starts, because the handler later
        // checks pendingText to decide whether a recharge should follow the lookup.
        this.dialog.pendingText = text;
        this.dialog.searchMember();
    }
}
