/*
 * Stand-in for com.pax.api.model.FILE_INFO of the PAX terminal SDK (served by no registry): one application or file record of the terminal, as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (64 of them).
 */
package com.pax.api.model;

public class FILE_INFO {
    private final byte[] record = new byte[64];

    public byte[] serialToBuffer() {
        return record.clone();
    }

    public void serialFromBuffer(byte[] buffer) {
        System.arraycopy(buffer, 0, record, 0, Math.min(buffer.length, record.length));
    }
}
