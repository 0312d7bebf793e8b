package com.taltetro.cloud.pos.util;

import android.os.Handler;

/**
 * The reconnect loop: while the client counts as cut off from the master (canSyncTable), tries
 * again every few seconds as OneShotSyncThread does. stopReconnect interrupts it.
 */
final class PollingSyncThread extends Thread {
    static final long RETRY_MILLIS = 5000;
    final LocalServiceClient owner;
    private final Handler handler;

    PollingSyncThread(LocalServiceClient owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (owner.canSyncTable) {
            try {
                sleep(RETRY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            LocalServiceClient.connectServer(owner, owner.host, owner.port, handler);
            owner.fetchOrders();
        }
    }
}
