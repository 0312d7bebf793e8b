/*
 * Digit and dot keys of the discount dialog. They append the key's label to inputBuffer under
 * length and decimal rules, then show the buffer in inputView.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.Button;

final class KeypadClickListener implements View.OnClickListener {
    final DiscountDialog dialog;

    KeypadClickListener(DiscountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            Button keyButton = (Button) v;
            String inputChar = keyButton.getText().toString();
            // In mode 0 the display holds at most two characters.
            if (dialog.discountMode == 0 && dialog.inputView.length() >= 2) {
                return;
            }

            // 同一个.不允许重复输入
            int findIndex = dialog.inputBuffer.indexOf(".");

            // Until a dot is typed, input stops at 10 characters; the view is refreshed even when
            // the key is dropped.
            if (findIndex < 0) {
                if (dialog.inputBuffer.length() < 10) {
                    dialog.inputBuffer.append(inputChar);
                }
                dialog.inputView.setText(dialog.inputBuffer);
            } else if (findIndex + 1 == dialog.inputBuffer.length() || dialog.inputBuffer.length() == findIndex + 2) {
                // .后只允许输入2位
                if (inputChar.equalsIgnoreCase(".")) {
                    return;
                } else {
                    // After the dot a key is added only while at most one decimal follows it, and
                    // a second dot is refused. For example, "12." takes "5" and then "0", but
                    // "12.50" accepts nothing more.
                    dialog.inputBuffer.append(inputChar);
                }
                dialog.inputView.setText(dialog.inputBuffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
