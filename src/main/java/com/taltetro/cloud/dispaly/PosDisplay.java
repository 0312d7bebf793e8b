/*
 * Drives a customer display over a serial port. getInstance opens the port once and caches the
 * singleton, and show frames text into a command and writes it to the port's output stream.
 * getInstance returns null while the device node is absent or opening fails, and a later call
 * retries because instance stays null. Only PAY, PLU and CHG inputs produce output; any other type
 * sends nothing.
 */
package com.taltetro.cloud.dispaly;

import com.taltetro.cloud.pos.print.SerialPort;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class PosDisplay {
	private static SerialPort serialPort;
	private static OutputStream outputStream;
	private static PosDisplay instance = null;
	protected byte[] commandBuffer;

	public static PosDisplay getInstance() {
		if (instance == null) {
			try {
				if (new File("/dev/ttyS2").exists()) {
					// The port is opened with the settings 2400 and 0. Only a successful open sets
					// serialPort, which the null check below depends on.
					serialPort = new SerialPort(new File("/dev/ttyS2"), 2400, 0);
				}
			} catch (SecurityException security) {

			} catch (IOException io) {
				// An I/O failure shows a short toast and then falls through to the null return
				// below.
				ToastUtil.show(ApplicationExt.appContext, "目前机器不支持",
						3);
			}

			if (serialPort == null)
				return null;
			outputStream = serialPort.getOutputStream();
			instance = new PosDisplay();
		}
		return instance;

	}

	public final void show(InputType type, String displayContent) {
		if (type == InputType.PAY || type == InputType.PLU) {
			// The six-byte header differs from the CHG one only in its third byte. For example,
			// "12.50" gives 6 + 5 + 1 = 12 bytes, with CR (13) last at index 11.
			commandBuffer = new byte[6];
			// getBytes uses the platform default charset, so non-ASCII text can take several bytes
			// per character.
			byte[] commandContent = displayContent.getBytes();
			// 命令头: ESC 's' '2'
			commandBuffer[0] = 27;
			commandBuffer[1] = (byte) 0x73;
			commandBuffer[2] = (byte) (0x32);
			// 命令头: ESC 'Q' 'A'
			commandBuffer[3] = 27;
			commandBuffer[4] = (byte) 0x51;
			commandBuffer[5] = (byte) 0x41;
			byte[] buffer = new byte[commandBuffer.length
					+ commandContent.length + 1];
			System.arraycopy(commandBuffer, 0, buffer, 0, commandBuffer.length);
			System.arraycopy(commandContent, 0, buffer, commandBuffer.length,
					commandContent.length);
			buffer[commandBuffer.length + commandContent.length] = 13;
			// output

			try {
				outputStream.write(buffer, 0, buffer.length);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (type == InputType.CHG) {
			commandBuffer = new byte[6];
			byte[] commandContent = displayContent.getBytes();
			// 命令头: ESC 's' '4'
			commandBuffer[0] = 27;
			commandBuffer[1] = (byte) 0x73;
			commandBuffer[2] = (byte) (0x34);
			// 命令头: ESC 'Q' 'A'
			commandBuffer[3] = 27;
			commandBuffer[4] = (byte) 0x51;
			commandBuffer[5] = (byte) 0x41;
			byte[] buffer = new byte[commandBuffer.length
					+ commandContent.length + 1];
			System.arraycopy(commandBuffer, 0, buffer, 0, commandBuffer.length);
			System.arraycopy(commandContent, 0, buffer, commandBuffer.length,
					commandContent.length);
			buffer[commandBuffer.length + commandContent.length] = 13;
			// output
			try {
				outputStream.write(buffer, 0, buffer.length);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
