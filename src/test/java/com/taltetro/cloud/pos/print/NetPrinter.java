package com.taltetro.cloud.pos.print;

import com.taltetro.cloud.pos.model.PosDatabase;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a network printer on a loopback port. It takes one connection after another and
 * keeps what comes, and each connection that the app has closed as a job.
 */
public final class NetPrinter extends Thread implements Closeable {
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final List<byte[]> jobs = new ArrayList<byte[]>();

	public NetPrinter() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public String port() {
		return String.valueOf(server.getLocalPort());
	}

	/** The receipt printer of the settings: a network printer at this address. */
	public void use() throws Exception {
		PosDatabase.saveSysParm("UsePrinter", "1");
		PosDatabase.saveSysParm("PrinterIp", "127.0.0.1");
		PosDatabase.saveSysParm("PrinterPort", port());
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				ByteArrayOutputStream job = new ByteArrayOutputStream();
				InputStream in = s.getInputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					job.write(b, 0, n);
					synchronized (jobs) {
						received.write(b, 0, n);
					}
				}
				s.close();
				synchronized (jobs) {
					jobs.add(job.toByteArray());
					jobs.notifyAll();
				}
			}
		} catch (IOException closed) {
		}
	}

	/** All that has come so far, in GB2312, the job still printing too. */
	public String text() throws Exception {
		return text("GB2312");
	}

	public String text(String charset) throws Exception {
		synchronized (jobs) {
			return received.toString(charset);
		}
	}

	/** The text of the jobs finished so far, in GB2312. */
	public String printed() throws Exception {
		synchronized (jobs) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (byte[] job : jobs)
				all.write(job, 0, job.length);
			return all.toString("GB2312");
		}
	}

	/** The bytes of the jobs, once there are n of them (waits up to 20 s). */
	public byte[] bytes(int n) throws InterruptedException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		synchronized (jobs) {
			long end = System.currentTimeMillis() + 20000;
			while (jobs.size() < n && System.currentTimeMillis() < end)
				jobs.wait(100);
			if (jobs.size() != n)
				throw new AssertionError(jobs.size() + " jobs, not " + n);
			for (byte[] job : jobs)
				all.write(job, 0, job.length);
		}
		return all.toByteArray();
	}

	/** The text of the jobs, in GB2312, once there are n of them. */
	public String text(int n) throws Exception {
		return new String(bytes(n), "GB2312");
	}

	/** No more connections are taken: the printer cannot be reached. */
	@Override
	public void close() throws IOException {
		server.close();
	}
}
