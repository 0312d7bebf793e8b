/*
 * Stand-in for the PAX terminal SDK's PedManager.MacDukptOutput (served by no registry): the
 * buffers that pedGetMacDukpt hands to the device, the 8-byte MAC and the 10-byte KSN.
 */
package com.pax.api;

public class PedManager$MacDukptOutput {
    public final byte[] macOut = new byte[8];
    public final byte[] ksnOut = new byte[10];

    public PedManager$MacDukptOutput(PedManager owner) {
    }
}
