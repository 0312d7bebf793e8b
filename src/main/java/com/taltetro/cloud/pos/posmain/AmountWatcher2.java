/*
 * Watches a text field and, whenever its text is numeric, stores the parsed value as the value
 * card dialog's pay amount and recalculates the exchange score.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltetro.cloud.pos.util.CommonUtils;

final class AmountWatcher2 implements TextWatcher {
    final ValueCardPayDialog dialog;

    AmountWatcher2(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        String number = text.toString();
        // Text that fails isNumeric leaves payAmount at its previous value and skips the score
        // recalculation.
        if (CommonUtils.isNumeric(number)) {
            this.dialog.payAmount = CommonUtils.parseDoubleSafe(text.toString());
            this.dialog.calcExchangeScore();
        }
    }
}
