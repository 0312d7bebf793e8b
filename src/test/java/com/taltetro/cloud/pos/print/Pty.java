package com.taltetro.cloud.pos.print;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Test helper: a pseudo-terminal (native helper src/test/native/TestPty.c) whose slave is linked
 * at /dev/ttyS..., where PortEnumerator finds serial ports, so a setting can pick it by its
 * position. What the app writes to it is collected from the master.
 */
public final class Pty implements Closeable {
	static {
		System.loadLibrary("TestPty");
	}

	private static native FileDescriptor open(String[] slaveName);

	private static native int speed(FileDescriptor master);

	final File link = new File("/dev/ttyStest" + System.nanoTime());
	private final FileInputStream master;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	public Pty() throws IOException {
		String[] slave = new String[1];
		FileDescriptor fd = open(slave);
		if (fd == null)
			throw new IOException("no pseudo-terminal");
		master = new FileInputStream(fd);
		Files.createSymbolicLink(link.toPath(), Paths.get(slave[0]));
		Thread reader = new Thread() {
			@Override
			public void run() {
				byte[] b = new byte[4096];
				try {
					for (int n; (n = master.read(b)) > 0;) {
						synchronized (received) {
							received.write(b, 0, n);
							received.notifyAll();
						}
					}
				} catch (IOException closed) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** The 1-based position of this port in PortEnumerator's list, as the port settings hold it. */
	public String portSetting() {
		return String.valueOf(Arrays.asList(new PortEnumerator().listDevicePaths()).indexOf(link.getPath()) + 1);
	}

	/** The speed the app set the port to, in bits per second. */
	public int baud() throws IOException {
		return speed(master.getFD());
	}

	/** Everything received so far, once it ends with the given bytes (waits up to 20 s). */
	public byte[] receivedThrough(byte[] tail) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		synchronized (received) {
			while (!endsWith(received.toByteArray(), tail))
				if (System.currentTimeMillis() < end)
					received.wait(100);
				else
					throw new AssertionError("received no such end, only: " + new String(received.toByteArray()));
			return received.toByteArray();
		}
	}

	private static boolean endsWith(byte[] data, byte[] tail) {
		return data.length >= tail.length
				&& Arrays.equals(Arrays.copyOfRange(data, data.length - tail.length, data.length), tail);
	}

	@Override
	public void close() throws IOException {
		Files.deleteIfExists(link.toPath());
		master.close();
	}
}
