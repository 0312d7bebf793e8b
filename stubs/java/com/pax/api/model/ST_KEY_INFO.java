/*
 * Stand-in for com.pax.api.model.ST_KEY_INFO of the PAX terminal SDK (served by no registry): a key to be written to the PIN pad (type, index and value), as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (40 of them).
 */
package com.pax.api.model;

public class ST_KEY_INFO {
    private final byte[] record = new byte[40];

    public byte[] serialToBuffer() {
        return record.clone();
    }
}
