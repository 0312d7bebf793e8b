/*
 * Collects the device paths of the serial ports. getDrivers reads /proc/tty/drivers once and
 * caches one SerialPortFinder per serial driver. listDevicePaths asks each finder for its devices
 * and gathers their absolute paths into one array.
 */
package com.taltetro.cloud.pos.print;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

/**
 * 串口枚举：/proc/tty/drivers 中类型为 serial 的每个驱动各有一个 SerialPortFinder，列出其 /dev 下的设备
 */
public final class PortEnumerator {
	/**
	 * Null until the first getDrivers call; after that the cached list is reused even if the
	 * driver table changes.
	 */
	private Vector<SerialPortFinder> drivers = null;

	private Vector<SerialPortFinder> getDrivers() throws IOException {
		if (drivers == null) {
			drivers = new Vector<SerialPortFinder>();
			LineNumberReader reader = new LineNumberReader(new FileReader("/proc/tty/drivers"));
			String line;
			while ((line = reader.readLine()) != null) {
				// 驱动名占前 0x15 个字符；末列为类型，倒数第四列为设备路径前缀
				String name = line.substring(0, 0x15).trim();
				String[] w = line.split(" +");
				// A line needs at least five whitespace-separated columns before its last column
				// is checked for "serial".
				if (w.length >= 5 && w[w.length - 1].equals("serial")) {
					drivers.add(new SerialPortFinder(this, name, w[w.length - 4]));
				}
			}
			reader.close();
		}
		return drivers;
	}

	/**
	 * 所有串口设备的路径；读不到驱动表时为空数组
	 */
	public String[] listDevicePaths() {
		Vector<String> paths = new Vector<String>();
		try {
			for (SerialPortFinder driver : getDrivers()) {
				for (Object device : driver.listDevices()) {
					paths.add(((File) device).getAbsolutePath());
				}
			}
		} catch (IOException e) {
			// The error is only logged, so the caller gets whatever paths were collected before
			// it.
			e.printStackTrace();
		}
		return paths.toArray(new String[paths.size()]);
	}
}
