/*
 * Stand-in for com.pax.api.scanner.ScanResult of the PAX terminal SDK (served by no registry): a
 * scanned code and its symbology.
 */
package com.pax.api.scanner;

public class ScanResult {
    private String content;
    private String format;

    public void setContent(String content) {
        this.content = content;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
