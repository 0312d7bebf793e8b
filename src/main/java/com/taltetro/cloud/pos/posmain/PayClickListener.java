/*
 * Passes the amount typed in a NumberInputDialog to its callback's show2. It skips fast repeat
 * taps, a missing callback and zero amounts.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class PayClickListener implements View.OnClickListener {

    final NumberInputDialog dialog;

    PayClickListener(NumberInputDialog numberInputDialog) {
        this.dialog = numberInputDialog;
    }

    public final void onClick(View view) {
        if (!ClickGuard.isFastClick() && this.dialog.callback != null) {
            try {
                String inputString = this.dialog.inputBuffer.toString();
                // "0" or "0.00" is ignored; an empty or non-numeric buffer throws
                // NumberFormatException, which is caught and only printed.
                if (Double.valueOf(inputString).doubleValue() != 0.0d) {
                    this.dialog.callback.show2(this.dialog.getContext(), inputString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
