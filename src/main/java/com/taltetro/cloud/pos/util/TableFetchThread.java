package com.taltetro.cloud.pos.util;

/**
 * Fetches all tables of the master (GET /cy/Table) once; the reply goes to the client's order
 * handler as what=998.
 */
final class TableFetchThread extends Thread {
    final LocalServiceClient owner;
    private final String url;

    TableFetchThread(LocalServiceClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpApi.getTableRequestByIp(url, owner.orderHandler);
    }
}
