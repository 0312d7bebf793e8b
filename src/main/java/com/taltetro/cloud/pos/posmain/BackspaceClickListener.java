package com.taltetro.cloud.pos.posmain;

import android.view.View;

/**
 * Deletes one character from the end of the member search field and keeps the cursor at the end.
 */
final class BackspaceClickListener implements View.OnClickListener {
    final PosMainMemberDialog dialog;
    
    BackspaceClickListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        int len = this.dialog.searchEdit.length();
        // The text is copied into a buffer so its last character can be dropped. For example,
        // "123" becomes "12" and the cursor moves to 2.
        StringBuffer buffer = new StringBuffer("");
        buffer.append(this.dialog.searchEdit.getText().toString());
        if (len > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
            this.dialog.searchEdit.setText(buffer.toString());
        }
        // On empty text the field is left as is and the cursor is placed at 0.
        this.dialog.searchEdit.setSelection(buffer.length());
    }
}
