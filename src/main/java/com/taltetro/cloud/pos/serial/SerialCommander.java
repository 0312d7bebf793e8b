package com.taltetro.cloud.pos.serial;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.IOException;

/**
 * Keeps one shared instance tied to a single serial port. Each sendCommand call writes one fixed
 * frame and returns the raw reply.
 */
public final class SerialCommander {
	private static SerialCommander instance;
	private SerialPort port;
	
	int cmdStatus = 128;
	int cmdQuery = 132;
	int cmdCode = 176;

	private SerialCommander(SerialPort port) {
		this.port = port;
	}

	/**
	 * Only the port from the first call is kept. Later calls return the existing instance and
	 * ignore their argument.
	 */
	public static SerialCommander getInstance(SerialPort port) {
		if (instance == null)
			instance = new SerialCommander(port);
		return instance;
	}

	/**
	 * Splits at the last occurrence of the one-character string i and returns the trimmed left
	 * part when param is true, otherwise the trimmed right part. For example, "a = b = c" with "="
	 * gives "a = b" or "c". If i does not occur, both results are "". A null param throws when it
	 * is unboxed.
	 */
	public static String splitAt(String s, String i, Boolean param) {
		String res1 = "", res2 = "";
		int len = s.length();
		int ix = 0;
		while (ix < s.length()) {
			String str = s.substring(ix, ix + 1);
			if (str.equals(i)) {
				res1 = s.substring(0, ix).trim();
				res2 = s.substring(ix + 1, len).trim();
			}
			ix++;
		}
		if (param)
			return res1;
		else
			return res2;
	}
	
	public final byte[] sendCommand(){
		int cmd = this.cmdCode;
		byte[] orders = new byte[64];
		orders[0] = 0x1b;
		orders[1] = 0x10;
		orders[2] = (byte)cmd;
		orders[3] = 0;
		orders[4] = 5;
		orders[5] = 0;
		// 校验位
		int cs = 0;
		// Sums bytes 0 to 4 read as unsigned. With cmdCode 176 the sum is 27 + 16 + 176 + 0 + 5 =
		// 224, so byte 5 becomes 0x00 and byte 6 becomes 0xE0.
		for (int lop = 0; lop < 5; lop++) {
			if (orders[lop] < 0)
				cs = cs + orders[lop] + 256;// 小于0时加256
			else
				cs = cs + orders[lop];
		}
		orders[5] = (byte) ((cs & 0xff00) >> 8);// 取校验码高8位
		orders[6] = (byte) (cs & 0x00ff);// 取低八位
		
		// All 64 bytes are written, with everything after byte 6 zero. An I/O error returns null,
		// which the caller takes as no reply, and nothing is read.
		try {
			port.getOutputStream().write(orders);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		// Does one read into a zeroed buffer. Positions not filled by the reply stay 0, and if the
		// read throws null is returned.
		byte[] data = new byte[64];
		try {
			port.getInputStream().read(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return data;
		
	}
}
