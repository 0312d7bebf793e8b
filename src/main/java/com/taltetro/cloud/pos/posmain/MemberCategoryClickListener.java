/*
 * Opens the member category picker from the member dialog's category field and fills the field
 * with the choice.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ClickGuard;

final class MemberCategoryClickListener implements
        View.OnClickListener {
    final PosMainMemberDialog dialog;
    
    MemberCategoryClickListener(PosMainMemberDialog posMainMemberDialog) {
        this.dialog = posMainMemberDialog;
    }
    
    @Override
    public final void onClick(View v) {
        // Rapid repeat taps are ignored, so only one picker opens.
        if (!ClickGuard.isFastClick()) {
            ((TextView) v).setError(null);
            // The dialog's own categories list goes to the picker, so the picked position indexes
            // the same list in MemberCategorySelectListener.
            MemberCategorySelectListener memberCategorySelectListener = new MemberCategorySelectListener(this);
            new MemberCategoryDialog(this.dialog.context, memberCategorySelectListener, this.dialog.categories).show();
        }
    }
}
