/*
 * Reacts to the kitchen-bill paper choice. Each of the two known radio ids loads its own string
 * array of bill heads, sets the shared static kitchenCharsWidth to 32 or 48, passes the heads to
 * saveKitchenBillFormat and stores the width under "KCharsWith". Any other id does nothing.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.customview.IndexSelectionListener;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class BillPaperListener implements IndexSelectionListener {
    private final SettingActivity activity;

    BillPaperListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int checkedId) {
        if (checkedId == R.id.rb_kbill_58) {
            String[] designHeads = activity.getResources().getStringArray(R.array.BillPaperSmall);
            // Set in memory first. If saveSysParm throws, only the stack trace is printed, and
            // this width and the saved format stay in effect while the stored parameter keeps its
            // old value.
            SettingActivity.kitchenCharsWidth = 32;
            SettingActivity.saveKitchenBillFormat(designHeads);
            try {
                PosDatabase.saveSysParm("KCharsWith", SettingActivity.kitchenCharsWidth+"");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else if (checkedId == R.id.rb_kbill_88) {
            String[] designHeads = activity.getResources().getStringArray(R.array.BillPaperMedium);
            SettingActivity.kitchenCharsWidth = 48;
            SettingActivity.saveKitchenBillFormat(designHeads);
            try {
                PosDatabase.saveSysParm("KCharsWith", SettingActivity.kitchenCharsWidth+"");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
