package com.taltetro.cloud.pos.util;

/**
 * Fetches all open bills of the master (GET /cy/Order) once; the reply goes to the client's order
 * handler as what=999.
 */
final class OrderFetchThread extends Thread {
    final LocalServiceClient owner;
    private final String url;

    OrderFetchThread(LocalServiceClient owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpApi.getRequestByIp(url, owner.orderHandler);
    }
}
