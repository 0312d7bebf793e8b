/*
 * Applies the main server-mode toggle on the settings screen. It refuses while client mode is on
 * and requires a port number. It then saves "AsServer" and the port, and starts the sync service
 * through activity.serverIntent. The port field can be edited only while the toggle is off.
 */
package com.taltetro.cloud.pos;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

final class ServerModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    ServerModeSwitchListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.majorPortEdit.setEnabled(!isChecked);
        // Client and server modes exclude each other. While client mode is on, this toggle is
        // forced back off with a long toast.
        if(activity.subClientSwitch.isChecked()){
            Toast.makeText(activity.appContext, "\u8bbe\u5907\u5df2\u5f00\u542f\u526f\u6536\u94f6\u6a21\u5f0f\uff0c\u8bf7\u5148\u5173\u95ed\u526f\u6536\u94f6\u6a21\u5f0f\u518d\u5f00\u542f", Toast.LENGTH_LONG).show();
            activity.majorClientSwitch.setChecked(false);
            return;
        }
        //更新参数值
        if (!isChecked) {
            SettingActivity.saveSetting("AsServer", "0");
        }
        String portNum = activity.majorPortEdit.getText().toString();
        if(TextUtils.isEmpty(activity.majorPortEdit.getText())){
            activity.majorPortEdit.setError("\u8bf7\u8f93\u5165\u7aef\u53e3\u53f7");
            activity.majorPortEdit.requestFocus();
            activity.majorClientSwitch.setChecked(false);
            return;
        }
        // Only the checked state saves "1" and stores the port typed in the field as
        // "localServicePortMajor".
        if(isChecked){
            SettingActivity.saveSetting("AsServer", "1");
            SettingActivity.saveSetting("localServicePortMajor",portNum);
        }
        //开启同步服务
        activity.startService(activity.serverIntent);
    }
}
