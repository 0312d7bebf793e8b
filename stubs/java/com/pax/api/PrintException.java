/*
 * Stand-in for com.pax.api.PrintException of the PAX terminal SDK (served by no registry): what the
 * printer manager throws, with the device's error code.
 */
package com.pax.api;

public class PrintException extends Exception {
    public PrintException(byte code) {
        super("error " + code);
    }

    public PrintException(byte code, String message) {
        super("error " + code + ": " + message);
    }
}
