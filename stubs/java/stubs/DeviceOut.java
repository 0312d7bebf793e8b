/*
 * Stand-in support, not part of the app. The device stand-ins in stubs/java (and the native ones in
 * stubs/native) hand what a device is told to print or do to this class, so a run can read it back.
 * Setting: the system property "stub.device.dir" names a directory (default
 * <java.io.tmpdir>/stub-devices); each device appends to a file of its own name there.
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class DeviceOut {

    private DeviceOut() {
    }

    /** The file that receives what the named device is given. */
    public static File file(String device) {
        String dir = System.getProperty("stub.device.dir",
                new File(System.getProperty("java.io.tmpdir"), "stub-devices").getPath());
        File d = new File(dir);
        d.mkdirs();
        return new File(d, device);
    }

    /** Path form of {@link #file}, for the native stand-ins. */
    public static String path(String device) {
        return file(device).getPath();
    }

    /** Appends bytes the device received. */
    public static synchronized void write(String device, byte[] data, int off, int len) throws IOException {
        try (OutputStream out = new FileOutputStream(file(device), true)) {
            out.write(data, off, len);
        }
    }

    public static void write(String device, byte[] data) throws IOException {
        write(device, data, 0, data.length);
    }

    /** Appends one line (UTF-8) telling what the device was asked to do. */
    public static void line(String device, String text) throws IOException {
        write(device, (text + "\n").getBytes(StandardCharsets.UTF_8));
    }
}
