/*
 * Stand-in for com.pax.api.PiccException of the PAX terminal SDK (served by no registry): what the
 * contactless-card manager throws, with the device's error code.
 */
package com.pax.api;

public class PiccException extends Exception {
    public PiccException(byte code) {
        super("error " + code);
    }
}
