package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.model.OrderItem;

/**
 * Callback that receives the confirming dialog and the payment order item built there.
 */
public interface PaymentConfirmCallback {
    void onPayment(DialogInterface dialog, OrderItem payment);
}
