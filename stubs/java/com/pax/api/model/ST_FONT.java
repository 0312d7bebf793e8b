/*
 * Stand-in for com.pax.api.model.ST_FONT of the PAX terminal SDK (served by no registry): a printer
 * font choice (character set, width, height, bold, italic) as the print library takes it, an int
 * array. The app sets none of its fields.
 */
package com.pax.api.model;

public class ST_FONT {
    private final int[] values = new int[5];

    public int[] toIntArray() {
        return values.clone();
    }
}
