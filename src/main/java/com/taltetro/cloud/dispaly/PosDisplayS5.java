/*
 * Sends text to a customer display on another serial port through a lazily created singleton.
 * getInstance opens the port on its first success and caches both the stream and the instance. It
 * returns null while the node is missing or opening fails, so later calls retry. show wraps the
 * text in a command for PAY, PLU or CHG inputs and writes it, printing any I/O error; other input
 * types write nothing.
 */
package com.taltetro.cloud.dispaly;

import com.taltetro.cloud.pos.print.SerialPort;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class PosDisplayS5 {
	private static SerialPort serialPort;
	private static OutputStream outputStream;
	private static PosDisplayS5 instance = null;
	protected byte[] commandBuffer;

	public static PosDisplayS5 getInstance() {
		if (instance == null) {
			try {
				if (new File("/dev/ttyS5").exists()) {
					// Opened with the settings 2400 and 0; serialPort stays null unless this open
					// succeeds.
					serialPort = new SerialPort(new File("/dev/ttyS5"), 2400, 0);
				}
			} catch (SecurityException security) {

			} catch (IOException io) {
				ToastUtil.show(ApplicationExt.appContext, "目前机器不支持",
						3);
			}

			if (serialPort == null)
				return null;
			outputStream = serialPort.getOutputStream();
			instance = new PosDisplayS5();
		}
		return instance;

	}

	public final void show(InputType type, String displayContent) {
		if (type == InputType.PAY || type == InputType.PLU) {
			commandBuffer = new byte[6];
			byte[] commandContent = displayContent.getBytes();
			// 命令头: ESC 's' '2'
			commandBuffer[0] = 27;
			commandBuffer[1] = (byte) 0x73;
			commandBuffer[2] = (byte) (0x32);
			// 命令头: ESC 'Q' 'A'
			commandBuffer[3] = 27;
			commandBuffer[4] = (byte) 0x51;
			commandBuffer[5] = (byte) 0x41;
			// The total length is header plus text plus one CR. For "3.5" that is 6 + 3 + 1 = 10
			// bytes, with 13 at index 9.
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
			// Only this byte, 0x34 instead of 0x32, distinguishes the CHG command from the PAY and
			// PLU one.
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
