/*
 * Long-press handler for the number keypad that empties both the keypad's input buffer and the
 * displayed text at once.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class ClearListener implements View.OnLongClickListener {
    final NumberInputDialog keypad;

    ClearListener(NumberInputDialog numberInputDialog) {
        this.keypad = numberInputDialog;
    }

    @Override
    public boolean onLongClick(View v) {
        this.keypad.inputBuffer.delete(0, this.keypad.inputBuffer.length());
        this.keypad.inputView.setText("");
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }
}
