/*
 * Stand-in for com.pax.api.ComputingManager of the PAX terminal SDK (served by no registry): the terminal's computing functions (DES, RSA, hashes).
 * The app only takes and releases it (BankCardPayManager frees every manager before it hands the
 * terminal to the bank-card app), so it has just the registration with RpcClient.
 */
package com.pax.api;

import pax.util.RpcClient;

public class ComputingManager {

    private static ComputingManager uniqueInstance;
    private RpcClient rpc;

    private ComputingManager() throws PosSideException {
        rpc = RpcClient.getInstance();
        RpcClient.setManagerEnabled(this, true);
    }

    public static ComputingManager getInstance() throws PosSideException {
        if (uniqueInstance == null) {
            uniqueInstance = new ComputingManager();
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
}
