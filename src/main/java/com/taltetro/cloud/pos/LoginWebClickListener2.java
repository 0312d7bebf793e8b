package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.posmain.PosRight;
import com.taltetro.cloud.pos.util.CommonUtils;

/**
 * Takes the LoginToWeb entry out of the rights text and passes whatever splitString returns
 * straight to openSuggestPage.
 */
final class LoginWebClickListener2 implements View.OnClickListener {
    LoginWebClickListener2(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String themeStr = activity.appContext.rightsText;
        String psString = CommonUtils.splitString(themeStr, PosRight.LoginToWeb.getCode());
        activity.openSuggestPage(psString);
    }

    final SettingActivity activity;
}
