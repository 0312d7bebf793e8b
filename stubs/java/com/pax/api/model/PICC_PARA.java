/*
 * Stand-in for com.pax.api.model.PICC_PARA of the PAX terminal SDK (served by no registry): the
 * contactless reader's settings, as the terminal's native layer exchanges them. The app sets only
 * bytes of "reserved", so the stand-in's record is that array.
 */
package com.pax.api.model;

public class PICC_PARA {
    public byte[] reserved = new byte[8];

    public byte[] serialToBuffer() {
        return reserved.clone();
    }

    public void serialFromBuffer(byte[] buffer) {
        System.arraycopy(buffer, 0, reserved, 0, Math.min(buffer.length, reserved.length));
    }
}
