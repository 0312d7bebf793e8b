/*
 * Coordinates the card reader in PrinterHardware for issuing, reading and recycling member cards.
 * writeCard and recycleCard show confirmation dialogs, whose listeners set data and mode and then
 * call startReading; readCard sets mode 256 directly. Each startReading runs a fresh CardReadTask
 * on a new thread, and results go to handler. startStatusPolling runs CardStatusRunnable until
 * stopThreads clears running.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.print.PrinterHardware;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

public final class RfCardManager {

    byte[] data;
    Context context;
    private Thread printThread;
    private Thread readThread;

    Handler handler;
    Thread writeThread;
    Thread recycleThread;
    private final static Object lock = new Object();
    /**
     * Selects the CardReadTask branch: 256 reads, 2 issues and 3 restores, starting at read.
     */
    int mode = 0x100;
    /**
     * Volatile because the status thread reads it while stopThreads clears it from another thread.
     */
    public volatile boolean running = true;
    public boolean busy = false;
    Runnable cardTask = new CardReadTask(this);

    public RfCardManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startReading() {
        readThread = new Thread(new CardReadTask(this));
        readThread.start();

        Log.d("TBReader", "tboxRFCardReadThread started!");
    }

    public void writeCard(String areaNo) {
        busy = false;
        if (TextUtils.isEmpty(areaNo)) {

            ToastUtil.showTipDialog(context, R.string.tip_new_member_card_no_error, 3, false);

        } else {
            ToastUtil.showConfirmDialog(context, R.string.tip_new_member_card, new NewCardListener(this, areaNo), false);
        }
    }

    public void readCard() {
        mode = 256;
        startReading();
    }

    public void recycleCard() {
        busy = false;
        ToastUtil.showConfirmDialog(context, R.string.tip_recycle_member_card_msg, new RecycleMemberListener(this), false);
    }

    public void startStatusPolling() {
        // Polling starts only if the card reader opens.
        if (PrinterHardware.openCiCardReader()) {
            printThread = new Thread(new CardStatusRunnable(this));
            printThread.start();
        }
    }

    public void stopThreads() {
        // Clearing running ends the status loop after its current pass, and the interrupt cuts its
        // two-second sleep short.
        running = false;
        if (readThread != null) {
            try {
                readThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            readThread = null;
        }

        if (printThread != null) {
            try {
                printThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            printThread = null;
        }
    }


}
