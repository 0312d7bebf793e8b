/*
 * Stand-in for com.pax.api.BaseSystemManager of the PAX terminal SDK (served by no registry): the
 * terminal's system functions; the app uses the beeper. Registers with RpcClient and passes calls
 * to the terminal's native layer (pax.util.OsPaxApi), like the SDK's other managers in the repo.
 */
package com.pax.api;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class BaseSystemManager {

    private static BaseSystemManager uniqueInstance;
    private RpcClient rpc;

    private BaseSystemManager() throws PosSideException {
        rpc = RpcClient.getInstance();
        RpcClient.setManagerEnabled(this, true);
    }

    public static BaseSystemManager getInstance() throws PosSideException {
        if (uniqueInstance == null) {
            uniqueInstance = new BaseSystemManager();
        }
        return uniqueInstance;
    }

    @Override
    public void finalize() throws Throwable {
        if (rpc != null) {
            RpcClient.setManagerEnabled(this, false);
            rpc.finalize();
            rpc = null;
            uniqueInstance = null;
        }
    }

    public void beepF(byte frequency, int ms) {
        synchronized (rpc.lock) {
            OsPaxApi.BeepF(frequency, ms);
        }
    }
}
