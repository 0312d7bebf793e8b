/*
 * Closes the member category dialog without choosing a category.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class CategoryCancelClickListener implements View.OnClickListener {
    final MemberCategoryDialog dialog;
    
    CategoryCancelClickListener(MemberCategoryDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        // The selection callback is never called on this path.
        dialog.dismiss();
    }
}
