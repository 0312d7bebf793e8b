/*
 * Backspace handler for the number keypad that removes the last character of the keypad's input
 * buffer and shows the shortened text.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class BackspaceListener implements View.OnClickListener {
    final NumberInputDialog keypad;

    BackspaceListener(NumberInputDialog numberInputDialog) {
        this.keypad = numberInputDialog;
    }

    @Override
    public void onClick(View v) {
        // An empty buffer is left as is, so delete is never called with a negative start index.
        if (this.keypad.inputBuffer.length() > 0) {
            this.keypad.inputBuffer.delete(this.keypad.inputBuffer.length() - 1, this.keypad.inputBuffer.length());
            this.keypad.inputView.setText(this.keypad.inputBuffer.toString());
        }
    }
}
