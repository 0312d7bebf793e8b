/*
 * Stand-in for com.pax.api.MagException of the PAX terminal SDK (served by no registry): what the
 * magnetic-stripe manager throws, with the device's error code.
 */
package com.pax.api;

public class MagException extends Exception {
    public MagException(byte code) {
        super("error " + code);
    }

    public MagException(byte code, String message) {
        super("error " + code + ": " + message);
    }
}
