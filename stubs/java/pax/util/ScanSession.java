/*
 * Stand-in for pax.util.ScanSession of the PAX terminal SDK (served by no registry): one scan on
 * the built-in scanner (pax.util.Scanner natives), cancelled by CancelTask when it runs longer
 * than the time-out. After a time-out scanning stays true, so ScannerManager reports TIME_OUT.
 */
package pax.util;

import java.util.Timer;

public final class ScanSession {

    private static final long TIMEOUT_MS = 10000;
    private static ScanSession instance;
    boolean cancelled;
    public boolean scanning;

    private ScanSession() {
    }

    public static synchronized ScanSession getInstance() {
        if (instance == null) {
            instance = new ScanSession();
        }
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            Scanner.close();
            instance = null;
        }
    }

    public int start() {
        cancelled = false;
        scanning = true;
        Timer timer = new Timer(true);
        timer.schedule(new CancelTask(this), TIMEOUT_MS);
        int ret = Scanner.scanBegin();
        timer.cancel();
        scanning = cancelled && ret < 0;
        return ret;
    }
}
