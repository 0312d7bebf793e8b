/*
 * Downloads the APK at the given URL into activity.downloadPath from a background thread and
 * reports to activity.updateHandler. It sends what 199 with the running byte count after each
 * chunk, what 200 when done, or what 404 with the exception message on failure, after which the
 * progress indicator is dismissed. An existing file at the path is replaced.
 */
package com.taltetro.cloud.pos;

import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class SettingApkDownloadThread extends Thread {
    final SettingActivity activity;
    private final String url;
    SettingApkDownloadThread(SettingActivity activity_, String url_) {
        activity= activity_;
        url = url_;
    }
    @Override
    public void run() {
        try {
            URL apkUrl = new URL(url);
            URLConnection uc = apkUrl.openConnection();
            uc.setConnectTimeout(5000);
            // The stream is opened before the inner try, so a connection failure goes straight to
            // the outer catch and leaves nothing open.
            InputStream is = uc.getInputStream();
            FileOutputStream fos = null;
            try {
                File file = new File(activity.downloadPath);
                if(file.exists()) file.delete();
                file.createNewFile();
                BufferedInputStream bis = new BufferedInputStream(is);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    // arg1 is cumulative. For example, reads of 1024, 1024 and 300 bytes send
                    // 1024, 2048 and 2348.
                    Message msgProgress = activity.updateHandler.obtainMessage();
                    msgProgress.what = 199;
                    msgProgress.arg1= total;
                    activity.updateHandler.sendMessage(msgProgress);
                }
                bis.close();
            } finally {
                // The nested finally closes the file first and then the network stream, and the
                // second close runs even if the first throws.
                try {
                    if (fos != null) fos.close();
                } finally {
                    is.close();
                }
            }
            // This is reached only after both streams are closed, so the file is complete when 200
            // arrives.
            Message msgSuccess = activity.updateHandler.obtainMessage();
            msgSuccess.what = 200;
            activity.updateHandler.sendMessage(msgSuccess);
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = activity.updateHandler.obtainMessage();
            msg.what = 404;
            msg.obj= ex.getMessage();
            activity.updateHandler.sendMessage(msg);
            ProgressUtil.dismiss();
        }
    }
}
