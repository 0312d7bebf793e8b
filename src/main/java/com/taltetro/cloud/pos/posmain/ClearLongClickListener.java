/*
 * Clears the whole member search field on a long press.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class ClearLongClickListener implements View.OnLongClickListener {
    final PosMainMemberDialog dialog;
    
    ClearLongClickListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final boolean onLongClick(View v) {
        this.dialog.searchEdit.setText("");
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
