/*
 * Acts on download messages for DownloadApkService. A what 1 message with arg1 equal to 100 stops
 * the service. A what 2 message broadcasts its text with a "progress" extra of 200 to the receiver
 * action named here, then stops the service. Any other message only reaches the base handler.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class DownloadApkHandler extends Handler {
    final DownloadApkService service;
    DownloadApkHandler(DownloadApkService downloadApkService) {
        service = downloadApkService;
    }
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 100) {
                service.stopSelf();
            }
        } else if (msg.what == 2) {
            Intent intent = new Intent();
            intent.setAction("com.taltetro.cloud.pos.MainActivity.MyReceiver");
            intent.putExtra("progress", 200);
            // For what 2, msg.obj must be non-null because toString is called on it directly.
            intent.putExtra("message", msg.obj.toString());
            service.sendBroadcast(intent);
            service.stopSelf();
        }
        super.handleMessage(msg);
    }
}
