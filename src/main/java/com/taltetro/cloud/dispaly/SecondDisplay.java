/*
 * Drives a customer display on /dev/ttyS1 at 2400 baud. The constructor opens the port into static
 * fields shared by all instances. sendText frames text as ESC Q A, the text bytes and a carriage
 * return. PAY, PLU and CHG build identical frames, and other commands, or a port that never
 * opened, send nothing.
 */
package com.taltetro.cloud.dispaly;

import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class SecondDisplay {
	protected byte[] buffer;
	private static SerialPort port;
	private static OutputStream out;

	public SecondDisplay() {
		try {
			File dev = new File("/dev/ttyS1");
			if (dev.exists()) {
				port = new SerialPort(new File("/dev/ttyS1"), 2400, 0);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception. Because port is static, a port left open by an earlier
			// instance still supplies the stream here.
			if (port != null) {
				this.out = port.getOutputStream();
			}
		}
	}

	public final void sendText(InputType command, String text) {
		// The only guard against a missing device: with no stream, every command is ignored.
		if (this.out == null) {
			return;
		}

		if (command == InputType.PAY || command == InputType.PLU) {
			this.buffer = new byte[3];
			byte[] bytes2 = text.getBytes();
			// ESC Q A
			this.buffer[0] = 0x1B;
			this.buffer[1] = 0x51;
			this.buffer[2] = 0x41;
			// One extra slot for the carriage return. Example: "8.00" is 4 bytes, so bs has 3+4+1
			// = 8 bytes, with the carriage return at index 7.
			byte[] bs = new byte[this.buffer.length + bytes2.length + 1];
			System.arraycopy(this.buffer, 0, bs, 0, this.buffer.length);
			System.arraycopy(bytes2, 0, bs, this.buffer.length, bytes2.length);

			// 回车符
			bs[this.buffer.length + bytes2.length] = 0xD;
			try {
				this.out.write(bs, 0, bs.length);
				this.out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (command == InputType.CHG) {
			this.buffer = new byte[3];
			byte[] bytes2 = text.getBytes();
			// ESC Q A
			this.buffer[0] = 0x1B;
			this.buffer[1] = 0x51;
			this.buffer[2] = 0x41;
			byte[] bs = new byte[this.buffer.length + bytes2.length + 1];
			System.arraycopy(this.buffer, 0, bs, 0, this.buffer.length);
			System.arraycopy(bytes2, 0, bs, this.buffer.length, bytes2.length);

			// 回车符
			bs[this.buffer.length + bytes2.length] = 0xD;
			try {
				this.out.write(bs, 0, bs.length);
				this.out.flush();
					} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
