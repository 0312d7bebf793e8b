/*
 * Frames a line of text between a three-byte prefix and a carriage return, logs the frame as hex
 * and sends it over the shared serial connection if one is set.
 */
package com.printer.serial.port;

import android.util.Log;

import com.printer.control.PrinterConfig;

public final class RawPrinter {

	public static final byte[] escInit = { 0x1B, 0x40 };

	/* Query information. */
	public static final byte[] escQuery = { 0x1B, 0x51, 0x41 };

	/* Convert bytes stream to Hex string. */
	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder("");
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				// Masking with 255 turns -1 into ff; one-digit results get a leading zero, so 10
				// becomes 0a.
				String hex = Integer.toHexString(data[i] & 255);
				if (hex.length() < 2) {
					sb.append(0);
				}

				sb.append(hex);
			}

			return sb.toString();
		} else {
			// Empty or null input gives null.
			return null;
		}
	}

	/* Print a line of data to the serial port. */
	public static void printLine(String text) {
		byte[] escQuery = { 0x1B, 0x51, 0x41 };
		byte[] content = text.getBytes();

		byte[] cmmand = new byte[escQuery.length + content.length + 1];

		for (int i = 0; i < escQuery.length; i++) {
			cmmand[i] = escQuery[i];
		}

		for (int i = 0; i < content.length; i++) {
			// 3 is the prefix length.
			cmmand[i + 3] = content[i];
		}

		cmmand[cmmand.length - 1] = 0xD;

		Log.i("info", "write bytes == " + toHex(cmmand));

		if (PrinterConfig.serial != null) {
			PrinterConfig.serial.writeBytes(cmmand);
		}
	}
}
