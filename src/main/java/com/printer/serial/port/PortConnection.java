/*
 * Opens a serial port in the constructor and writes raw byte arrays to it, flushing after each
 * one. Any error from opening is caught in the constructor, which leaves the output stream null.
 */
package com.printer.serial.port;

import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

/***
 * 
 * Serial port opening and write operation.
 */
public final class PortConnection {
	
	protected SerialPort port;
	protected OutputStream out;
	
	@SuppressWarnings("unused")
	private InputStream in;

	public PortConnection(String port, int buadrate) {
		try {
			this.port = openPort(port, buadrate);
			// Reached only after a successful open.
			out = this.port.getOutputStream();
			in = this.port.getInputStream();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidParameterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the constructor, this lets SerialPort errors propagate, so a failed open never
	 * returns a null port.
	 */
	private SerialPort openPort(String port, int buadrate) throws Exception {
		if (this.port == null) {
			if (port.length() == 0 || buadrate == -1) {
				throw new InvalidParameterException();
			}

			this.port = new SerialPort(new File(port), buadrate, 0);
		}
		return this.port;
	}

	public final void writeBytes(byte[] bytes) {
		try {
			boolean isReady = true;
			// A missing stream prints a message and drops the bytes instead of throwing.
			if (out == null) {
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd! \ufffd\ufffd\ufffd\u0734\ufffd\u04e1! ");
				isReady = false;
			}
			
			if (!isReady || bytes == null) {
				return;
			}
			
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
