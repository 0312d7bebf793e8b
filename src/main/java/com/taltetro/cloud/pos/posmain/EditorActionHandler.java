/*
 * Starts a member search when the keyboard's search action fires in a field of the value card
 * dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionHandler implements TextView.OnEditorActionListener {
    final ValueCardPayDialog dialog;

    EditorActionHandler(ValueCardPayDialog valueCardPayDialog) {
        this.dialog = valueCardPayDialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.dialog.searchMember();
            // Returning true marks the search action as handled. Any other action returns false,
            // so its default handling still runs.
            return true;
        }
        return false;
    }
}
