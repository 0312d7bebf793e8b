/*
 * Runs on its own thread and posts AppName, PKV and the cloudUtil.Encrypt forms of the owner's
 * tenant code and operator password to the activateinit API through HttpApi.requestApi. A non-null
 * response is stored in owner.extraJson, and message code 29 goes to owner.handler. A null
 * response or a JSONException ends the thread with nothing more done.
 */
package com.taltetro.cloud.pos;

import android.os.Looper;
import android.os.Message;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class ActivateInitThread extends Thread {

    final LoginFragment owner;

    ActivateInitThread(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void run() {
        try {
            // Gives this worker thread its own message queue, which Looper.loop runs below.
            Looper.prepare();

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("AppName", owner.cloudUtil.AppName());
            jsonRequest.put("PKV", owner.cloudUtil.PKV());
            jsonRequest.put("TenantCode", owner.cloudUtil.Encrypt(owner.tenantCode));
            jsonRequest.put("Password", owner.cloudUtil.Encrypt(owner.operatorPassword));
            String apiPath = "platform/api/clientsystem/activateinit";
            JSONObject jsonResponse = HttpApi.requestApi(owner.appExt, apiPath, jsonRequest, owner.handler);
            if (jsonResponse != null) {
                owner.extraJson = jsonResponse;
                Message msg = owner.handler.obtainMessage();
                msg.what = 29;
                // handleMessage runs the handler's code right here on this worker thread rather
                // than queueing it to the handler's looper.
                owner.handler.handleMessage(msg);
                // Blocks and keeps the thread alive until its looper is quit. It is only reached
                // after a non-null response.
                Looper.loop();
            }
        } catch (JSONException ex) {
        }
    }
}
