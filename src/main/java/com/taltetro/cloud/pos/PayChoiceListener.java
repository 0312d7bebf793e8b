/*
 * Stores the payment mode under "pay_choice", writing "quick" for rb_quick_pay and "classics" for
 * rb_classics_pay. An id matching neither case writes nothing.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.customview.IndexSelectionListener;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class PayChoiceListener implements IndexSelectionListener {
    private final SettingActivity activity;

    PayChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int checkedId) {
        switch (checkedId) {
            case R.id.rb_quick_pay:
                // Exceptions from the save are printed and swallowed, leaving the earlier stored
                // mode in place with no message to the user.
                try {
                    PosDatabase.saveSysParm("pay_choice", "quick");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_classics_pay:
                try {
                    PosDatabase.saveSysParm("pay_choice", "classics");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
