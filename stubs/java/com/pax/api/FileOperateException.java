/*
 * Stand-in for com.pax.api.FileOperateException of the PAX terminal SDK (served by no registry): what the
 * file manager throws, with the device's error code.
 */
package com.pax.api;

public class FileOperateException extends Exception {
    public FileOperateException(byte code) {
        super("error " + code);
    }

    public FileOperateException(byte code, String message) {
        super("error " + code + ": " + message);
    }
}
