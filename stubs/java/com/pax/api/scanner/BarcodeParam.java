/*
 * Stand-in for com.pax.api.scanner.BarcodeParam of the PAX terminal SDK (served by no registry):
 * the scanner's settings by name.
 */
package com.pax.api.scanner;

import java.util.Map;

public class BarcodeParam {
    public Map<String, Object> paramMap;
}
