/*
 * Downloads the APK from the given URL to a fixed file on /sdcard from a background thread, and
 * reports to activity.uiHandler. It sends what 99 with the running byte count after every chunk,
 * what 100 once the file is fully written and closed, or what 101 with the exception message on
 * any failure. Any earlier file at that path is replaced.
 */
package com.taltetro.cloud.pos;

import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class MainApkDownloadThread extends Thread {
    final MainActivity activity;
    private final String url;
    MainApkDownloadThread(MainActivity activity_, String url_) {
        activity = activity_;
        url = url_;
    }
    @Override
    public void run() {
        try {
            URL apkUrl = new URL(url);
            URLConnection uc = apkUrl.openConnection();
            // Only the connect phase is limited to 5000 ms; no read timeout is set.
            uc.setConnectTimeout(5000);
            try (InputStream is = uc.getInputStream()) {

                File tempFile = new File("/sdcard/CloudPosResta.apk");
                if (tempFile.exists()) tempFile.delete();
                // Deleting and then re-creating the file makes the new bytes start in an empty
                // file.
                tempFile.createNewFile();
                try (BufferedInputStream bis = new BufferedInputStream(is);
                     FileOutputStream fos = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    int total = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        Log.e("MainActivity", "total=" + total);

                        // arg1 carries the cumulative total, not the chunk size. For example,
                        // reads of 1024, 1024 and 500 bytes send 1024, 2048 and 2548.
                        Message msgProgress = activity.uiHandler.obtainMessage();
                        msgProgress.what = 99;
                        msgProgress.arg1 = total;
                        activity.uiHandler.sendMessage(msgProgress);
                    }
                }
            }
            // This is sent only after the try-with-resources blocks have closed both streams, so
            // the file is complete before the handler acts on it.
            Message msgSuccess = activity.uiHandler.obtainMessage();
            msgSuccess.what = 100;
            activity.uiHandler.sendMessage(msgSuccess);
        } catch (Exception ex) {
            ex.printStackTrace();
            Message msg = activity.uiHandler.obtainMessage();
            msg.what = 101;
            // getMessage can be null for some exceptions, and then obj is null.
            msg.obj = ex.getMessage();
            activity.uiHandler.sendMessage(msg);
        }
    }
}
