/*
 * Writes the chosen member category into the member dialog's category field.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.model.DiscountInfo;

final class MemberCategorySelectListener implements
        CategorySelectListener {
    final MemberCategoryClickListener parent;
    
    MemberCategorySelectListener(MemberCategoryClickListener _this) {
        this.parent = _this;
    }
    
    @Override
    public final void onSelect(int index) {
        // The text shows the category code, and the tag holds its id as a Long. Both are read from
        // the position in dialog.categories.
        synchronized (this.parent.dialog.memberTypeText) {
            this.parent.dialog.memberTypeText
                    .setText(((DiscountInfo) this.parent.dialog.categories.get(index)).code);
            this.parent.dialog.memberTypeText
                    .setTag(Long.valueOf(((DiscountInfo) this.parent.dialog.categories.get(index)).id));
        }
    }
}
