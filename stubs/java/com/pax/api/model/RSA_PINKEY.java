/*
 * Stand-in for com.pax.api.model.RSA_PINKEY of the PAX terminal SDK (served by no registry): the RSA key for an enciphered PIN check (modulus, exponent and challenge), as the
 * terminal's native layer exchanges it. The app reads none of its fields, so the stand-in keeps
 * the record as raw bytes (520 of them).
 */
package com.pax.api.model;

public class RSA_PINKEY {
    private final byte[] record = new byte[520];

    public byte[] serialToBuffer() {
        return record.clone();
    }
}
