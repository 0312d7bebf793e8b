package com.taltetro.cloud.pos.util;

/**
 * While the client is connected (canSyncOrder), polls the master for the table that another
 * terminal opened or freed (GET /cy/SynchronizeTable). Replies go to the sync handler as what=998.
 */
final class TableSyncThread extends Thread {
    final LocalServiceClient owner;
    private final String url;

    TableSyncThread(LocalServiceClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        while (owner.canSyncOrder) {
            HttpApi.getTableRequestByIp(url, owner.tableHandler);
            try {
                sleep(OrderSyncThread.POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
