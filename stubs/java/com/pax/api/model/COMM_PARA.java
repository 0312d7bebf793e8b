/*
 * Stand-in for com.pax.api.model.COMM_PARA of the PAX terminal SDK (served by no registry): the modem's dial settings, as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (64 of them).
 */
package com.pax.api.model;

public class COMM_PARA {
    private final byte[] record = new byte[64];

    public byte[] serialToBuffer() {
        return record.clone();
    }
}
