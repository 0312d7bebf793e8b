/*
 * Stand-in for the PAX terminal SDK's PedManager.DukptDesOutput (served by no registry; the repo's
 * PedManager names its output classes by their binary names): the buffers that pedDukptDes hands
 * to the device, result data of the input's length and the 10-byte KSN.
 */
package com.pax.api;

public class PedManager$DukptDesOutput {
    public final byte[] dataOut;
    public final byte[] ksnOut = new byte[10];

    public PedManager$DukptDesOutput(PedManager owner, int length) {
        dataOut = new byte[length];
    }
}
