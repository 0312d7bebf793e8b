/*
 * Stand-in for cn.koolcloud.jni.ClubMsrInterface of the KoolCloud (KoolPos) terminal SDK (served by
 * no registry): the magnetic-stripe reader. A card swiped through it is stubs.DeviceOut file
 * "koolcloud-msr-card": its lines are tracks 1, 2 and 3 (index 0, 1, 2; an empty line = a track
 * that did not read). poll takes the file (a swipe is read once) and keeps its tracks for
 * getTrackError/getTrackDataLength/getTrackData. Results: >= 0 done, < 0 failed.
 */
package cn.koolcloud.jni;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.DeviceOut;

public class ClubMsrInterface {

    private static final Object lock = new Object();
    private static boolean open;
    private static int cancels;
    private static final byte[][] tracks = new byte[3][];

    public static int open() {
        synchronized (lock) {
            open = true;
            return 0;
        }
    }

    public static int close() {
        synchronized (lock) {
            open = false;
            lock.notifyAll();
            return 0;
        }
    }

    /** Wakes a waiting poll, which then returns -1. */
    public static int cancelPoll() {
        synchronized (lock) {
            cancels++;
            lock.notifyAll();
            return 0;
        }
    }

    /** Waits up to timeout ms (negative = no limit) for a swipe. */
    public static int poll(int timeout) {
        long end = timeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
        File card = DeviceOut.file("koolcloud-msr-card");
        synchronized (lock) {
            int cancel = cancels;
            while (open && cancels == cancel) {
                if (card.isFile()) {
                    try {
                        List<String> lines = Files.readAllLines(card.toPath(), StandardCharsets.UTF_8);
                        Files.delete(card.toPath());
                        for (int i = 0; i < 3; i++) {
                            String t = i < lines.size() ? lines.get(i).trim() : "";
                            tracks[i] = t.isEmpty() ? null : t.getBytes(StandardCharsets.US_ASCII);
                        }
                        return 0;
                    } catch (IOException e) {
                        return -1;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    break;
                try {
                    lock.wait(Math.min(left, 50));
                } catch (InterruptedException e) {
                    break;
                }
            }
            return -1;
        }
    }

    public static int getTrackError(int track) {
        synchronized (lock) {
            return track >= 0 && track < 3 && tracks[track] != null ? 0 : -1;
        }
    }

    public static int getTrackDataLength(int track) {
        synchronized (lock) {
            return track >= 0 && track < 3 && tracks[track] != null ? tracks[track].length : 0;
        }
    }

    public static int getTrackData(int track, byte[] data, int length) {
        synchronized (lock) {
            if (track < 0 || track >= 3 || tracks[track] == null)
                return -1;
            int n = Math.min(Math.min(length, data.length), tracks[track].length);
            System.arraycopy(tracks[track], 0, data, 0, n);
            return n;
        }
    }
}
