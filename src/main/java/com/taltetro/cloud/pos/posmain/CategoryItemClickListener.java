/*
 * Passes the tapped row position to the category dialog's callback, then closes the dialog.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final MemberCategoryDialog dialog;
    
    CategoryItemClickListener(MemberCategoryDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no callback set, the tap only dismisses the dialog.
        if (this.dialog.callback != null) {
            this.dialog.callback.onSelect(position);
        }
        dialog.dismiss();
    }
}
