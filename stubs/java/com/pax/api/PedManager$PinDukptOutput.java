/*
 * Stand-in for the PAX terminal SDK's PedManager.PinDukptOutput (served by no registry): the KSN
 * and PIN block that pedGetPinDukpt got from the device.
 */
package com.pax.api;

public class PedManager$PinDukptOutput {
    private byte[] ksn;
    private byte[] pinBlock;

    public PedManager$PinDukptOutput(PedManager owner) {
    }

    public void setOutput(byte[] ksn, byte[] pinBlock) {
        this.ksn = ksn;
        this.pinBlock = pinBlock;
    }
}
