/*
 * Handles messages on the settings activity for download progress, installing the downloaded
 * package, download errors, the local-service connection result and the update check, with the
 * message code selecting the action. Codes not listed are ignored.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.io.File;

final class UpdateHandler extends Handler {

    UpdateHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        double percent;
        switch (msg.what) {
            // 下载服务响应
            case 199:
                // Progress is arg1 divided by activity.downloadId, as a percentage; for example,
                // 250 over 1000 gives 25.0, shown as "25%" after the int cast.
                percent = (double) msg.arg1 / activity.downloadId * 100.0;
                ProgressUtil.showProgress(activity.getString(R.string.ProgressDownloading) + "    " + String.valueOf((int) percent) + "%");
                break;
            // 执行安装
            case 200:
                ProgressUtil.dismissProgress();
                File apkFile = new File(activity.downloadPath);
                // When no file exists at downloadPath the method returns and the activity stays
                // open.
                if (!apkFile.exists())
                    return;
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set on the install intent, and the activity finishes once the intent
                // starts.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(
                        Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                activity.startActivity(install);
                activity.finish();
                break;
            // 下载服务异常
            case 404:
                ProgressUtil.dismissProgress();
                // A null obj only dismisses the progress and shows nothing.
                if (null == msg.obj)
                    return;
                String msgText = msg.obj.toString();
                ToastUtil.showToast(activity, msgText, 3);
                break;
            case 999:
                ProgressUtil.dismissProgress();
                if (null == msg.obj)
                    return;
                String status = msg.obj.toString();
                // Only the exact string "true" counts as connected: the edit boxes are locked, the
                // address and port are saved with AsClient "1", and PosMainActivity.destroyed is
                // set.
                if ("true".equals(status)) {
                    ToastUtil.showToast(activity, "连接本地服务成功", 1);
                    activity.subAddressEdit.setEnabled(false);
                    activity.subPortEdit.setEnabled(false);
                    String asSub = activity.subAddressEdit.getText().toString();
                    String portSub = activity.subPortEdit.getText().toString();
                    SettingActivity.saveSetting("AsClient", "1");
                    SettingActivity.saveSetting("localServiceIp", asSub);
                    SettingActivity.saveSetting("localServicePortSub", portSub);
                    PosMainActivity.destroyed = true;
                } else {
                    // On failure the client switch is unchecked and AsClient is saved as "0".
                    ToastUtil.showToast(activity, "连接失败，请先开启主收银或请检查IP和端口", 3);
                    activity.subClientSwitch.setChecked(false);
                    SettingActivity.saveSetting("AsClient", "0");
                }
                break;
            // 检查更新源监听
            case 1000:
                ProgressUtil.dismissProgress();
                // The update dialog opens only when arg1 is 1; otherwise only the progress closes.
                if (msg.arg1 == 1) {
                    activity.showUpdateDialog(msg);
                }
                break;
        }
    }

    final SettingActivity activity;
}
