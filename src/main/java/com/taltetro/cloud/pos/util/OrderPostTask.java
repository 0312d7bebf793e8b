package com.taltetro.cloud.pos.util;

import org.json.JSONObject;

/**
 * Sends one bill change of this terminal to the master (POST /cy/Order/Update), which passes it on
 * to the other terminals.
 */
final class OrderPostTask implements Runnable {
    final LocalServiceClient owner;
    private final JSONObject body;

    OrderPostTask(LocalServiceClient owner, JSONObject body) {
        this.owner = owner;
        this.body = body;
    }

    @Override
    public final void run() {
        HttpApi.requestJsonByIp(String.format("http://%s:%s/cy/Order/Update", owner.host, owner.port), body, owner.orderHandler);
    }
}
