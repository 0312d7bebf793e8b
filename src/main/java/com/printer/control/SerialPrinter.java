/*
 * Opens one serial port for a printer and keeps its output stream; both write methods send to that
 * stream and flush. Open failures are printed and leave the stream null, so later writes are
 * skipped by isReady.
 */
package com.printer.control;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

public final class SerialPrinter {
	
	protected SerialPort port;
	protected OutputStream out;

	@SuppressWarnings("unused")
	private InputStream in;

	public SerialPrinter(String port, int baudrate) {
		try {
			this.port = openPort(port, baudrate);
			if (this.port != null) {
				out = this.port.getOutputStream();
				in = this.port.getInputStream();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		}
	}

	private SerialPort openPort(String port, int baudrate) {
		// Opens only while no port is held; it assigns the field itself and returns it.
		if (this.port == null) {
			// The constructor catches this, leaving the printer without a stream.
			if (port.length() == 0 || baudrate == -1) {
				throw new InvalidParameterException();
			}

			try {
				this.port = new SerialPort(new File(port), baudrate, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.port;
	}
	
	private boolean isReady() {
		boolean ret = true;
		if (out == null) {
			ret = false;
			System.out.println("\u6748\u64b3\u56ad\u5a34\u4f77\u8d1f\u7ecc\ufffd \u6d93\u5d88\u5158\u93b5\u64b3\u5d43! ");
		}
		
		return ret;
	}

	public final void printText(String text) {
		if (!isReady()) {
			return;
		}

		try {
			// Null is sent as an empty string, so only the flush reaches the port.
			if (text == null) {
				text = "";
			}
			out.write(text.getBytes("GB2312"));
			out.flush();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeBytes(byte[] bytes) {
		try {
			// Null arrays are dropped without any message, unlike a missing stream.
			if (!isReady() || bytes == null) {
				return;
			}
			
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
