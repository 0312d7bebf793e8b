/*
 * Keypad key of the payment dialog. It passes the pressed button's label to
 * PaymentDialog.appendInput. A view that is not a Button, or any failure in the append, is only
 * logged.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Button;

final class KeyPressListener implements View.OnClickListener {
    final PaymentDialog owner;

    KeyPressListener(PaymentDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            Button keyButton = (Button) v;
            String inputChar = keyButton.getText().toString();
            PaymentDialog.appendInput(owner, inputChar);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
