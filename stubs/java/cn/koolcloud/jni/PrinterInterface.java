/*
 * Stand-in for cn.koolcloud.jni.PrinterInterface of the KoolCloud (KoolPos) terminal SDK (served
 * by no registry): raw bytes to the built-in printer (the cash drawer hangs on it). They go to
 * stubs.DeviceOut file "koolcloud-printer". Returns the count written, or -1.
 */
package cn.koolcloud.jni;

import java.io.IOException;

import stubs.DeviceOut;

public class PrinterInterface {

    public static int write(byte[] data, int length) {
        try {
            DeviceOut.write("koolcloud-printer", data, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }
}
