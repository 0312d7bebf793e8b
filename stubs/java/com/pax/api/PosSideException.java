/*
 * Stand-in for com.pax.api.PosSideException of the PAX terminal SDK (served by no registry): the
 * terminal-side connection (RpcClient) could not be opened.
 */
package com.pax.api;

public class PosSideException extends Exception {
    public PosSideException(String message) {
        super(message);
    }
}
