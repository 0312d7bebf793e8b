/*
 * Turns APK download messages into UI updates on MainActivity. What 99 shows a percentage in the
 * status area. What 101 clears the status and toasts the error text. What 100 clears the status
 * and, if the downloaded file exists, opens the package installer on it and closes the activity.
 * These are the codes MainApkDownloadThread posts.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.io.File;

final class DownloadProgressHandler extends Handler {
    final MainActivity activity;
    DownloadProgressHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        // arg1 is the number of bytes received so far, and downloadType is the divisor. For
        // example, 512000 of 1024000 gives 50. A downloadType of 0 gives Infinity, which the int
        // cast turns into Integer.MAX_VALUE. The value is computed for every message but only
        // shown for what 99.
        int progress = (int) ((double) msg.arg1 / activity.downloadType * 100);
        if (msg.what == 99) {
            String message = activity.getString(R.string.ProgressDownloading) + "    " + String.valueOf(progress) + "%";
            activity.handleStatus(2, message);
        } else if (msg.what == 101) {
            activity.handleStatus(1, null);
            String errorMessage = msg.obj.toString();
            ToastUtil.showMessage(activity, errorMessage, 3);
        } else if (msg.what == 100) {
            activity.handleStatus(1, null);
            // This is the same fixed path MainApkDownloadThread writes to. If the file is missing,
            // nothing is installed and the activity stays open.
            File tempFile = new File("/sdcard/CloudPosResta.apk");
            if (tempFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String type = "application/vnd.android.package-archive";
                intent.setDataAndType(Uri.fromFile(tempFile), type);
                activity.startActivity(intent);
                activity.finish();
            }
        }
        super.handleMessage(msg);
    }
}
