/*
 * Runnable that posts a prepared table-status body to the owner's /cy/Table/Update endpoint,
 * passing owner.orderHandler to HttpApi with it.
 */
package com.taltetro.cloud.pos.util;

import org.json.JSONObject;

final class TableUpdateTask implements Runnable {
    final LocalServiceClient owner;
    private final JSONObject body;

    TableUpdateTask(LocalServiceClient owner, JSONObject jSONObject) {
        this.owner = owner;
        this.body = jSONObject;
    }

    @Override
    public final void run() {
        HttpApi.requestJsonByIp(String.format("http://%s:%s/cy/Table/Update", owner.host, owner.port), body, owner.orderHandler);
    }
}
