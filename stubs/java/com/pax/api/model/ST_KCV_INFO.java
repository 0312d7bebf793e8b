/*
 * Stand-in for com.pax.api.model.ST_KCV_INFO of the PAX terminal SDK (served by no registry): a key check value and how it is to be checked, as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (136 of them).
 */
package com.pax.api.model;

public class ST_KCV_INFO {
    private final byte[] record = new byte[136];

    public byte[] serialToBuffer() {
        return record.clone();
    }

    public void serialFromBuffer(byte[] buffer) {
        System.arraycopy(buffer, 0, record, 0, Math.min(buffer.length, record.length));
    }
}
