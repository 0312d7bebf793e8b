/*
 * Opens the suggestion page on click and hands it the result of a rights check.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.posmain.PosRight;
import com.taltetro.cloud.pos.util.CommonUtils;

/**
 * Opens the feedback page when the operator holds the LoginToWeb right.
 */
final class LoginWebClickListener2 implements View.OnClickListener {
    LoginWebClickListener2(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // No check is made here; the grant result goes straight into openSuggestPage as its
        // argument.
        activity.openSuggestPage(CommonUtils.checkGrant(activity.appContext.screenWidth, PosRight.LoginToWeb.getCode()));
    }

    final SettingActivity activity;
}
