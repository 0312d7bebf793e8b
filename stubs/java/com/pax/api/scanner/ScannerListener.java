/*
 * Stand-in for com.pax.api.scanner.ScannerListener of the PAX terminal SDK (served by no
 * registry): what ScannerManagerD800 tells of a scan.
 */
package com.pax.api.scanner;

public interface ScannerListener {
    void onRead(ScanResult result);

    void onCancel();
}
