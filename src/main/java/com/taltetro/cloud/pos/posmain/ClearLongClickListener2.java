/*
 * Long press on the backspace key empties the discount input buffer and the display. Returning
 * true consumes the press, so the backspace click does not also fire.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class ClearLongClickListener2 implements View.OnLongClickListener {
    final DiscountDialog dialog;

    ClearLongClickListener2(DiscountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onLongClick(View v) {
        dialog.inputBuffer.delete(0, dialog.inputBuffer.length());
        dialog.inputView.setText("");
        return true;
    }
}
