/*
 * Stand-in for com.pax.api.model.APDU_SEND of the PAX terminal SDK (served by no registry): a chip-card command (header, lengths and up to 256 data bytes), as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (262 of them).
 */
package com.pax.api.model;

public class APDU_SEND {
    private final byte[] record = new byte[262];

    public byte[] serialToBuffer() {
        return record.clone();
    }
}
