/*
 * Backspace key of the discount keypad. It removes the last character of the dialog's shared input
 * buffer and redraws the display from it. It does nothing when the buffer is empty.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class BackspaceClickListener2 implements View.OnClickListener {
    final DiscountDialog dialog;

    BackspaceClickListener2(DiscountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.inputBuffer.length() > 0) {
            dialog.inputBuffer.delete(dialog.inputBuffer.length() - 1,
                    dialog.inputBuffer.length());
            dialog.inputView.setText(dialog.inputBuffer.toString());
        }
    }
}
