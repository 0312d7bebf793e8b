/*
 * Starts a member search when the keyboard's search action is pressed in the search field.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final PosMainMemberDialog dialog;
    
    EditorActionListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed. Any other action returns false so the default editor
        // handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.dialog.searchMember();
            return true;
        }
        return false;
    }
}
