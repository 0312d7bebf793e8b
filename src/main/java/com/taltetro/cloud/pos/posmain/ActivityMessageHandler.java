/*
 * Turns result codes from background work into UI changes on the PosMainActivity it holds:
 * progress state, toasts, the category list, the push service and the local-service client. A
 * Handler built with the no-argument constructor runs its messages on the looper of the thread
 * that created it. Code 0 is the main success path. It shows the categories, starts the push
 * service and, in client mode, asks the local client to connect. Code 999 then carries the
 * connection result. It switches the client between syncing orders and syncing tables and records
 * the outcome in the isConnectLocalService parameter.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

class ActivityMessageHandler extends Handler {

    final PosMainActivity activity;

    ActivityMessageHandler(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed here fall through the switch and are ignored.
        switch (msg.what) {
            // msg.obj must be non-null for codes 0, 1 and 2, since it is turned into text without
            // a check.
            case 0:
                activity.showProgressState(1, null);
                ToastUtil.show(activity, msg.obj.toString(), 3);
                activity.showCategories();
                Intent pushService = new Intent("com.taltetro.cloud.pos.util.PushService");
                // the app's own service: hosts from API 21 refuse a service intent without a package
                pushService.setPackage(activity.getPackageName());
                activity.startService(pushService);
                // Connection is attempted only when a local client exists and AsClient is exactly
                // "1"; progressHandler is handed to it.
                if (activity.localClient != null && PosDatabase.getSysParm("AsClient", "0").equals("1")) {
                    activity.localClient.connectLocalService(activity.progressHandler);
                }
                break;
            case 1:
                activity.showProgressState(1, null);
                ToastUtil.show(activity, msg.obj.toString(), 3);
                break;
            case 2:
                activity.showProgressState(2, msg.obj.toString());
                break;
            // Codes 3, 1001 and 1002 end the progress state and show text only when some is
            // attached; 1002 is also the code the worker threads in this package post with an
            // exception text.
            case 3:
            case 1001:
            case 1002:
                activity.showProgressState(1, null);
                if (msg.obj != null) {
                    ToastUtil.show(activity, msg.obj.toString(), 3);
                }
                break;
            case 999:
                // Reacts to any AsClient value other than "0", unlike case 0, which needs "1";
                // only the string "true" counts as a successful connection.
                if (!PosDatabase.getSysParm("AsClient", "0").equals("0")) {
                    String resultConnectLocalService = msg.obj.toString();
                    LogUtil.info(PosMainActivity.TAG + "本地服务连接状态------->resultConnectLocalService=" + resultConnectLocalService);
                    if (resultConnectLocalService.equals("true")) {
                        // On success, retrying stops, orders sync instead of tables, and "0" is
                        // stored; a failed save is only logged.
                        PosMainActivity.destroyed = false;
                        activity.localClient.stopReconnect();
                        activity.localClient.setCanSyncTable(false);
                        activity.localClient.setCanSyncOrder(true);
                        try {
                            PosDatabase.saveSysParm("isConnectLocalService", "0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the two sync flags swap, "1" is stored, and
                        // reconnectLocalService is called with progressHandler.
                        activity.localClient.setCanSyncTable(true);
                        activity.localClient.setCanSyncOrder(false);
                        try {
                            PosDatabase.saveSysParm("isConnectLocalService", "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.localClient.reconnectLocalService(activity.progressHandler);
                    }
                }
        }
    }
}
