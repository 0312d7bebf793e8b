/*
 * Stand-in for the PAX terminal SDK's PedManager.RsaRecoverOutput (served by no registry): the
 * buffers that pedRsaRecover hands to the device, recovered data of the input's length and the
 * key information.
 */
package com.pax.api;

public class PedManager$RsaRecoverOutput {
    public final byte[] pucData;
    public final byte[] pucKeyInfo = new byte[128];

    public PedManager$RsaRecoverOutput(PedManager owner, int length) {
        pucData = new byte[length];
    }
}
