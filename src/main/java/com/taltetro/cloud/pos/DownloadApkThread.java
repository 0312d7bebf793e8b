/*
 * Runs one APK download for DownloadApkService away from the caller's thread. It takes the file
 * name from the URL's last path segment, makes sure the Download folder exists on external
 * storage, and passes the URL and target path to service.downloadApk. If storage is not mounted,
 * or anything throws, it posts a what 2 message with text to service.handler instead.
 */
package com.taltetro.cloud.pos;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.rpos.R;

import java.io.File;

final class DownloadApkThread extends Thread {
    final DownloadApkService service;
    private final String url;
    DownloadApkThread(DownloadApkService service, String url_) {
        this.service = service;
        url = url_;
    }
    public void run() {
        try {
            Uri uri = Uri.parse(url);
            // A path such as "/files/app.apk" gives "app.apk", which is appended to the Download
            // folder path.
            String fileName = uri.getLastPathSegment();
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                String sdcardPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                String downloadPath = sdcardPath + "/Download/";
                File directory = new File(downloadPath);
                // mkdir creates only the last folder, so the storage root must already exist.
                if (!directory.exists())
                    directory.mkdir();
                Log.d("DownLoadApkService", downloadPath + fileName);
                service.downloadApk(url, downloadPath + fileName);
            } else {
                Log.d("download apk", "SDCard is read only.");
                Message message = service.handler.obtainMessage();
                message.what = 2;
                message.obj = service.getString(R.string.ProgressDownloadReadonly);
                service.handler.sendMessage(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Every exception, including one raised inside downloadApk, becomes the same what 2
            // message with ex.toString() as its text.
            Message message = service.handler.obtainMessage();
            message.what = 2;
            message.obj = ex.toString();
            service.handler.sendMessage(message);
        }
    }
}
