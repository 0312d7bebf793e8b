/*
 * Opens the system input-method picker when clicked, so the user can switch keyboards from
 * CloseHardWareKeyboardUserGuidActivity.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardPickerClickListener implements View.OnClickListener {
    final CloseHardWareKeyboardUserGuidActivity activity;
    KeyboardPickerClickListener(CloseHardWareKeyboardUserGuidActivity activity_) {
        this.activity = activity_;
    }
    @Override
    public void onClick(View v) {
        // The picker is a system dialog, and this code is not told which keyboard the user
        // chooses.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showInputMethodPicker();
    }
}
