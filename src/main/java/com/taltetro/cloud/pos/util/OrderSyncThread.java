package com.taltetro.cloud.pos.util;

/**
 * While the client is connected (canSyncOrder), polls the master for the bills that other
 * terminals changed (GET /cy/SynchronizeOrder), and starts the table polling beside it. Replies go
 * to the sync handler as what=999.
 */
final class OrderSyncThread extends Thread {
    static final long POLL_MILLIS = 3000;
    final LocalServiceClient owner;
    private final String url;

    OrderSyncThread(LocalServiceClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        owner.syncTables();
        while (owner.canSyncOrder) {
            HttpApi.getRequestByIp(url, owner.tableHandler);
            try {
                sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
