/*
 * Stand-in for com.pax.api.model.ST_RSA_KEY of the PAX terminal SDK (served by no registry): an RSA key of the PIN pad (modulus, exponent and key information), as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (520 of them).
 */
package com.pax.api.model;

public class ST_RSA_KEY {
    private final byte[] record = new byte[520];

    public byte[] serialToBuffer() {
        return record.clone();
    }

    public void serialFromBuffer(byte[] buffer) {
        System.arraycopy(buffer, 0, record, 0, Math.min(buffer.length, record.length));
    }
}
