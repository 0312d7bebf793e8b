/*
 * Starts a version check from the settings screen only when ApplicationExt.isDebugMode is set,
 * showing a wait indicator first. Otherwise it shows a network notice dialog whose listener does
 * nothing, so that click starts no check.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class VersionCheckClickListener implements View.OnClickListener {
    final SettingActivity activity;
    VersionCheckClickListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onClick(View v) {
        if(ApplicationExt.isDebugMode){
            ProgressUtil.show(activity, activity.getResources().getString(R.string.check_version_wait));
            SettingActivity.startVersionCheck(activity);
        }else {
            //检查是否有网络连接
            ToastUtil.showDialog(activity, activity.getResources().getString(R.string.check_version_network), new VersionCheckDialogListener(this));
        }
    }
}
