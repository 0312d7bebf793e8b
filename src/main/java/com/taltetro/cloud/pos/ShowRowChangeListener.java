/*
 * Saves the chosen row count as the "showRow" setting. The two-row button stores "2". Any other
 * checked id, including -1 when the group is cleared, stores "3".
 */
package com.taltetro.cloud.pos;

import android.widget.RadioGroup;

import com.taltetro.cloud.rpos.R;

final class ShowRowChangeListener implements RadioGroup.OnCheckedChangeListener {
    final SettingActivity activity;
    ShowRowChangeListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbSettingShowTwoRow) {
            SettingActivity.saveSetting("showRow", "2");
        } else {
            SettingActivity.saveSetting("showRow", "3");
        }
    }
}
