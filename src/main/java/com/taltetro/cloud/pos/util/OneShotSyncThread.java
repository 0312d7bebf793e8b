package com.taltetro.cloud.pos.util;

import android.os.Handler;

/**
 * Registers the client with the master (its "true"/"false" goes to the given handler as what=999),
 * then fetches the master's open bills; their handler goes on to the tables and the polling.
 */
final class OneShotSyncThread extends Thread {
    final LocalServiceClient owner;
    private final Handler handler;

    OneShotSyncThread(LocalServiceClient owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        LocalServiceClient.connectServer(owner, owner.host, owner.port, handler);
        owner.fetchOrders();
    }
}
