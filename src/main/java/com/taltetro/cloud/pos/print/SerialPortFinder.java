/*
 * Lists, once per instance, the files directly under /dev whose absolute path starts with a given
 * prefix, and returns the cached Vector on later calls, so devices added afterwards are not seen.
 */
package com.taltetro.cloud.pos.print;

import android.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * 串口驱动，列出 /dev 下以指定前缀开头的设备
 */
public final class SerialPortFinder {
	Vector devices;
	private String name;
	private String devicePrefix;
	final PortEnumerator printer;

	public SerialPortFinder(PortEnumerator printer, String name, String prefix) {
		this.printer = printer;
		this.devices = null;
		this.name = name;
		this.devicePrefix = prefix;
	}

	public final Vector listDevices() {
		if (this.devices == null) {
			this.devices = new Vector();

			File[] files = new File("/dev").listFiles();
			for (int i = 0; i < files.length; i++) {
				// The prefix must include "/dev/": "/dev/ttyS" matches "/dev/ttyS3".
				if (files[i].getAbsolutePath().startsWith(this.devicePrefix)) {
					Log.d("SerialPort", "Found new device: " + files[i]);
					this.devices.add(files[i]);
				}
			}
		}
		return this.devices;
	}

	public final String getName() {
		return this.name;
	}
}
