/*
 * Stand-in for com.JLT.p800sdk.P800Hal, the hardware library of the JiuLei P800 machine (served by
 * no registry); the app uses its barcode scanner. What is held before the scanner is the lines of
 * stubs.DeviceOut file "p800-scanner": each read takes the first line off that file. setup_env,
 * scanner_open and scanner_triger (mode 0 = single shot) are recorded in "p800-scanner.log".
 */
package com.JLT.p800sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.DeviceOut;

public class P800Hal {

    private static boolean open;

    public static void setup_env() {
        log("setup_env");
    }

    public static void scanner_open() {
        open = true;
        log("scanner_open");
    }

    public static void scanner_triger(byte mode) {
        log("scanner_triger " + mode);
    }

    /** Copies the next barcode into buf; returns its length, 0 when none is held, -1 when closed. */
    public static synchronized int scanner_read_barcode(byte[] buf) {
        if (!open) {
            return -1;
        }
        File f = DeviceOut.file("p800-scanner");
        try {
            if (!f.exists()) {
                return 0;
            }
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            if (lines.isEmpty()) {
                return 0;
            }
            byte[] code = lines.remove(0).getBytes(StandardCharsets.UTF_8);
            Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
            int n = Math.min(code.length, buf.length);
            System.arraycopy(code, 0, buf, 0, n);
            return n;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void log(String line) {
        try {
            DeviceOut.line("p800-scanner.log", line);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
