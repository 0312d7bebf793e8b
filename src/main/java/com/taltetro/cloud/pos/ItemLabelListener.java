/*
 * Stores which item-label style is chosen: rb_item_lable_pic writes "pic" and rb_item_lable_char
 * writes "char" under the "item_lable" parameter, and any other id is ignored.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.customview.IndexSelectionListener;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class ItemLabelListener implements IndexSelectionListener {
    private final SettingActivity activity;

    ItemLabelListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int checkedId) {
        switch (checkedId) {
            case R.id.rb_item_lable_pic:
                // A failed save is only printed, so the radio choice shows the new style while the
                // stored value keeps the old one.
                try {
                    PosDatabase.saveSysParm("item_lable", "pic");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_item_lable_char:
                try {
                    PosDatabase.saveSysParm("item_lable", "char");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
