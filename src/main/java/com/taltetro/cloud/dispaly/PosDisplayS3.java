/*
 * Writes text to a customer display on a second serial port. Constructing an instance opens the
 * port into static fields, after which the static show wraps the text in a three-byte header and a
 * trailing CR and writes it. PAY, PLU and CHG build the same frame, and every other type sends
 * nothing.
 */
package com.taltetro.cloud.dispaly;

import com.taltetro.cloud.pos.posmain.InputType;
import com.taltetro.cloud.pos.print.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class PosDisplayS3 {
    private static SerialPort serialPort;
    private static OutputStream outputStream;
    /**
     * Sets the static port and stream. show needs one instance built while /dev/ttyS3 is present;
     * otherwise outputStream is null and show does nothing.
     */
    public PosDisplayS3()
    {
	    File device = new File("/dev/ttyS3");
			try {
				if (device.exists()) {
					serialPort = new SerialPort(new File("/dev/ttyS3"), 9600, 0);
				}
			} catch (SecurityException security) {
				security.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (serialPort != null)
				outputStream = serialPort.getOutputStream();
	}

	public static void show(InputType type, String display_content) {
		if (outputStream == null) {
			return;
		}
		// type.equals throws on a null type, and getBytes throws on null content, so callers must
		// pass both.
		if (type.equals(InputType.PAY)
				|| type.equals(InputType.PLU)) {
			// 显示的数据内容（字符串）
			byte b_str[] = display_content.getBytes();
			// Four extra bytes hold the header and the trailing CR. For example, "8.00" makes an
			// 8-byte frame: the loop copies the text into indexes 3 to 6, and index 7 gets 13.
			byte b_cmd[] = new byte[b_str.length + 4];
			// 命令头: ESC 'Q' 'A'
			b_cmd[0] = 27;
			b_cmd[1] = (byte) 0x51;
			b_cmd[2] = (byte) 0x41;
			for (int i = 3; i < b_cmd.length - 1; i++) {
				b_cmd[i] = b_str[i - 3];
			}
			b_cmd[b_cmd.length - 1] =  13; 
			// output
			try {
				outputStream.write(b_cmd, 0, b_cmd.length);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (type.equals(InputType.CHG)) {
			// 显示的数据内容（字符串）
			byte b_str[] = display_content.getBytes();
			byte b_cmd[] = new byte[b_str.length + 4];
			// 命令头: ESC 'Q' 'A'
			b_cmd[0] = 27;
			b_cmd[1] = (byte) 0x51;
			b_cmd[2] = (byte) 0x41;
			for (int i = 3; i < b_cmd.length - 1; i++) {
				b_cmd[i] = b_str[i - 3];
			}
			b_cmd[b_cmd.length - 1] =  13;
			// output
			try {
				outputStream.write(b_cmd, 0, b_cmd.length);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
