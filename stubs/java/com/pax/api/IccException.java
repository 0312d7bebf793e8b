/*
 * Stand-in for com.pax.api.IccException of the PAX terminal SDK (served by no registry): what the
 * chip-card manager throws, with the device's error code.
 */
package com.pax.api;

public class IccException extends Exception {
    public IccException(byte code) {
        super("error " + code);
    }

    public IccException(byte code, String message) {
        super("error " + code + ": " + message);
    }
}
