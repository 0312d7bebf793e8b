/*
 * Stand-in for cn.koolcloud.jni.ContactlessInterface of the KoolCloud (KoolPos) terminal SDK (served
 * by no registry): the built-in contactless (Mifare Classic 1K) reader. The card held over the
 * reader is stubs.DeviceOut file "koolcloud-contactless-card": a 1024-byte card image, sector s
 * block b at offset (s * 4 + b) * 16, block 3 of a sector its trailer (key A = bytes 0-5, key B =
 * bytes 10-15); no file = no card. A search (searchTargetBegin) reports one card to pollEvent as
 * event 0 with the UID (bytes 0-3 of block 0). A sector must pass verifyPinMifare before
 * readMifare/writeMifare use it; writes go back to the file. Results: >= 0 done, < 0 failed.
 */
package cn.koolcloud.jni;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.DeviceOut;

public class ContactlessInterface {

    public static final int CONTACTLESS_CARD_MODE_AUTO = 0;

    private static final Object lock = new Object();
    private static boolean open;
    private static boolean searching;
    private static int cancels;
    /** Sector that passed the key check, -1 for none. */
    private static int authSector = -1;

    private static File card() {
        return DeviceOut.file("koolcloud-contactless-card");
    }

    private static byte[] image() {
        try {
            File f = card();
            if (!f.isFile())
                return null;
            byte[] b = Files.readAllBytes(f.toPath());
            return b.length >= 1024 ? b : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static int open() {
        synchronized (lock) {
            open = true;
            return 0;
        }
    }

    public static int close() {
        synchronized (lock) {
            open = false;
            searching = false;
            authSector = -1;
            lock.notifyAll();
            return 0;
        }
    }

    public static int searchTargetBegin(int mode, int count, int timeout) {
        synchronized (lock) {
            if (!open)
                return -1;
            searching = true;
            authSector = -1;
            lock.notifyAll();
            return 0;
        }
    }

    public static int searchTargetEnd() {
        synchronized (lock) {
            searching = false;
            return 0;
        }
    }

    /** Wakes a waiting pollEvent, which then returns -1. */
    public static int cancelPoll() {
        synchronized (lock) {
            cancels++;
            lock.notifyAll();
            return 0;
        }
    }

    /**
     * Waits (timeout in ms, negative = no limit) until a search is on and a card is held over the
     * reader; the search then ends. Returns -1 on cancel or timeout.
     */
    public static int pollEvent(int timeout, ContactlessEvent event) {
        long end = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        synchronized (lock) {
            int cancel = cancels;
            while (true) {
                if (cancels != cancel)
                    return -1;
                byte[] img = searching ? image() : null;
                if (img != null) {
                    searching = false;
                    event.nEventID = 0;
                    event.nEventDataLength = 4;
                    System.arraycopy(img, 0, event.arryEventData, 0, 4);
                    return 0;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return -1;
                try {
                    lock.wait(Math.min(left, 100));
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        }
    }

    /** keyType 0 checks key A, else key B. */
    public static int verifyPinMifare(int sector, int keyType, byte[] key, int length) {
        synchronized (lock) {
            byte[] img = open ? image() : null;
            if (img == null || sector < 0 || sector > 15 || length != 6)
                return -1;
            int at = (sector * 4 + 3) * 16 + (keyType == 0 ? 0 : 10);
            if (!Arrays.equals(Arrays.copyOfRange(img, at, at + 6), Arrays.copyOf(key, 6))) {
                authSector = -1;
                return -1;
            }
            authSector = sector;
            return 0;
        }
    }

    public static int readMifare(int sector, int block, byte[] data, int length) {
        synchronized (lock) {
            byte[] img = open && sector == authSector ? image() : null;
            if (img == null || block < 0 || block > 3)
                return -1;
            int n = Math.min(Math.min(length, data.length), 16);
            System.arraycopy(img, (sector * 4 + block) * 16, data, 0, n);
            return n;
        }
    }

    /** Writes the given bytes at the start of the block; the rest of the block stays. */
    public static int writeMifare(int sector, int block, byte[] data, int length) {
        synchronized (lock) {
            byte[] img = open && sector == authSector ? image() : null;
            if (img == null || block < 0 || block > 3 || (sector == 0 && block == 0))
                return -1;
            int n = Math.min(Math.min(length, data.length), 16);
            System.arraycopy(data, 0, img, (sector * 4 + block) * 16, n);
            try {
                Files.write(card().toPath(), img);
            } catch (IOException e) {
                return -1;
            }
            return n;
        }
    }
}
