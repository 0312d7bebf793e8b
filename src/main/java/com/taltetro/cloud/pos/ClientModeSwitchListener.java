/*
 * Applies the client-mode toggle on the settings screen. Turning it off saves "AsClient" as "0".
 * Turning it on requires that the major-server switch is off and that the address and port fields
 * hold usable values, then starts a connection to the local service at that address. Each failed
 * check shows an error and unchecks subClientSwitch. The connection outcome is reported to
 * activity.updateHandler rather than returned here.
 */
package com.taltetro.cloud.pos;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.taltetro.cloud.pos.util.LocalServiceClient;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ClientModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    ClientModeSwitchListener(SettingActivity activity_) {
        activity= activity_;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The address and port fields can be edited only while the toggle is off, so their values
        // are locked once client mode is on.
        activity.subAddressEdit.setEnabled(!isChecked);
        activity.subPortEdit.setEnabled(!isChecked);
        if (!isChecked) {
            SettingActivity.saveSetting("AsClient", "0");
            return;
        }
        // Client and server modes exclude each other, and ServerModeSwitchListener makes the same
        // check in the other direction.
        if(activity.majorClientSwitch.isChecked()){
            ToastUtil.showMessage(activity, "\u8bbe\u5907\u5df2\u5f00\u542f\u4e3b\u6536\u94f6\u6a21\u5f0f\uff0c\u8bf7\u5148\u5173\u95ed\u4e3b\u6536\u94f6\u6a21\u5f0f\u518d\u5f00\u542f", 0);
            activity.subClientSwitch.setChecked(false);
            return;
        }
        //判断IP地址是否为空
        if(TextUtils.isEmpty(activity.subAddressEdit.getText())){
            activity.subAddressEdit.setError("\u8bf7\u586b\u5165IP\u5730\u5740");
            activity.subAddressEdit.requestFocus();
            activity.subClientSwitch.setChecked(false);
            return;
        }else{
            //先用模式检查IP的正确性
            String str=activity.subAddressEdit.getText().toString();
            boolean matched=true;
            if (str.length()<7 || str.length()>15 || "".equals(str)){
                matched=true;
            }else{
                Pattern ip_pat=Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
                Matcher mat=ip_pat.matcher(str);
                matched=!mat.matches();
            }
            if(matched){
                activity.subAddressEdit.setError("\u8bf7\u586b\u5165\u6b63\u786eIP\u5730\u5740");
                activity.subAddressEdit.requestFocus();
                activity.subClientSwitch.setChecked(false);
                return;
            }
        }
        // The port is only checked for emptiness; its digits and range are not checked here.
        if(TextUtils.isEmpty(activity.subPortEdit.getText())){
            activity.subPortEdit.setError("\u8bf7\u8f93\u5165\u7aef\u53e3\u53f7");
            activity.subPortEdit.requestFocus();
            activity.subClientSwitch.setChecked(false);
            return;
        }
        //检查主机是否可以连接上
        String subAddress=activity.subAddressEdit.getText().toString();
        String subPort=activity.subPortEdit.getText().toString();
        // The wait indicator is shown before connecting, and this listener does not dismiss it.
        ProgressUtil.show(activity, activity.getResources().getString(R.string.ProgressMessageWait));
        LocalServiceClient client=new LocalServiceClient(activity, subAddress, subPort);
        // The client is configured before connectLocalService runs, and updateHandler is passed so
        // the result comes back to the settings screen.
        client.setCanSyncTable(false);
        client.connectLocalService(activity.updateHandler);
    }
}
