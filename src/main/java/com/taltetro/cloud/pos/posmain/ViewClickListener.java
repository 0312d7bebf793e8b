/*
 * Opens the birth date picker for the tapped view and ignores rapid repeat taps.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;

final class ViewClickListener implements View.OnClickListener {
    final PosMainMemberDialog dialog;
    
    ViewClickListener(PosMainMemberDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        if (!ClickGuard.isFastClick()) {
            CommonUtils.showBirthDatePicker(v);
        }
    }
}
