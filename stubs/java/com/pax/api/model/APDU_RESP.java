/*
 * Stand-in for com.pax.api.model.APDU_RESP of the PAX terminal SDK (served by no registry): a chip-card response (length, up to 256 data bytes and the status words), as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (260 of them).
 */
package com.pax.api.model;

public class APDU_RESP {
    private final byte[] record = new byte[260];

    public byte[] serialToBuffer() {
        return record.clone();
    }

    public void serialFromBuffer(byte[] buffer) {
        System.arraycopy(buffer, 0, record, 0, Math.min(buffer.length, record.length));
    }
}
