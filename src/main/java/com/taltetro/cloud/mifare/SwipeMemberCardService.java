/*
 * Started service that runs magnetic-stripe polling on one background thread. startSwipe and
 * stopSwipe send it OPEN and CLOSE actions. OPEN queues a SwipePollRunnable unless swiping is
 * already true. CLOSE clears the flag, cancels the poll, closes the reader when the cancel
 * succeeds, sends a local CLOSE broadcast and stops the service. The broadcast manager is static
 * and set in onCreate.
 */
package com.taltetro.cloud.mifare;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import cn.koolcloud.jni.ClubMsrInterface;

import com.taltetro.cloud.rpos.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 会员卡刷卡服务
 */
public class SwipeMemberCardService extends Service {
    volatile boolean swiping;
    private ExecutorService executor;

    /**
     * 读取指定磁道的数据，出错时返回空串
     */
    static String readTrackData(int track) {
        // The error code is checked only after reading, so a negative code yields "" whatever was
        // read, and a first byte of zero also yields "". Otherwise exactly trackDataLength bytes
        // are decoded with the platform default charset.
        StringBuffer buffer = new StringBuffer();
        byte[] data = new byte[255];
        int trackError = ClubMsrInterface.getTrackError(track);
        int trackDataLength = ClubMsrInterface.getTrackDataLength(track);
        ClubMsrInterface.getTrackData(track, data, trackDataLength);
        String result;
        if (trackError < 0) {
            result = "";
        } else {
            if (data[0] != 0) {
                buffer.append(new String(data, 0, trackDataLength));
            }
            result = buffer.toString();
        }
        return result;
    }

    public static String getCardInfo(Intent intent) {
        return intent.getStringExtra("card_info");
    }

    static void markSwiping(SwipeMemberCardService service) {
        service.swiping = true;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static, so it is available to other code only after some instance has been created.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts the worker thread and drops any queued runnable.
        this.swiping = false;
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 启动刷卡
     *
     * @param context
     */
    public static void startSwipe(Context context) {
        Intent intent = new Intent(context, SwipeMemberCardService.class);
        intent.setAction("pos.hardware.OPEN_SWIPE_CARD");
        context.startService(intent);
    }

    /**
     * 停止刷卡
     *
     * @param context
     */
    public static void stopSwipe(Context context) {
        Intent intent = new Intent(context, SwipeMemberCardService.class);
        intent.setAction("pos.hardware.CLOSE_SWIPE_CARD");
        context.startService(intent);
    }

    // 广播
    static LocalBroadcastManager broadcastManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ("pos.hardware.OPEN_SWIPE_CARD".equals(action)) {
            // The flag is not set here; it guards against a second OPEN only once markSwiping has
            // run.
            if (!this.swiping) {
                try {
                    executor.execute(new SwipePollRunnable(this, (byte) 0));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        } else if ("pos.hardware.CLOSE_SWIPE_CARD".equals(action)) {
            try {
                this.swiping = false;
                // The reader is closed only when cancelPoll returns zero or more.
                if (ClubMsrInterface.cancelPoll() >= 0) {
                    ClubMsrInterface.close();
                }
                intent = new Intent("pos.hardware.CLOSE_SWIPE_CARD");
                intent.putExtra("string",
                        getString(R.string.close));
                broadcastManager.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                // An Error still sends the CLOSE broadcast, but without the string extra.
                intent = new Intent("pos.hardware.CLOSE_SWIPE_CARD");
                broadcastManager.sendBroadcast(intent);
                e.printStackTrace();
            }
            // Runs after either catch, so the executor stops and the service ends even when
            // closing failed. A later startSwipe creates a fresh instance with a new executor.
            executor.shutdownNow();
            stopSelf();
        }
        // The system will not recreate the service after killing it, so intent is never null from
        // a restart.
        return Service.START_NOT_STICKY;
    }
}
