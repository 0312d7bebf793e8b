package com.printer.control;

import com.privaria.gpio.GpioSwitch;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class EscPosCommands {
	/*
	 * Comment: ESC => 0x1B <=> 27 GS => 0x1D <=> 29 DLE => 0x10 <=> 16 LF => 0x0A
	 * <=> 10
	 */

	/* The ESC command. */
	/** 1. ESC r command: 27 114 0 */
	public static final byte[] ESC_R = { 0x1B, 0x72, 0x00 };

	/** 2. Font style: FS ! 1, ESC ! 1 */
	public static final byte[] fontStyle = { 0x1C, 0x21, 0x01, 0x1B, 0x21, 0x01 };

	/** 3. Text alignment settings: 27 97 0 */
	public static final byte[] ESC_A = { 0x1b, 0x61, 0x00 };

	/** 4. Text alignment settings: center align: 27 97 1 */
	public static final byte[] ALIGN_CENTER = { 0x1B, 0x61, 0x01 };

	/** 5. Bold text setting: 27 69 0 */
	public static final byte[] BOLD_ON = { 0x1B, 0x45, 0x00 };

	/* Feed paper: ESC J 64. */
	public static final byte[] FEED_PAPER = { 0x1B, 0x4A, 0x40 };

	/* Line break: CR LF. */
	public static final byte[] LINE_BREAK = { 0x0D, 0x0A };

	// 查状态
	public static final byte[] STATUS_QUERY = { 29, 40, 65 };

	public static final byte[] ALIGN_RIGHT = { 0x1B, 0x61, 0x02 };
	public static final byte[] ALIGN_PREFIX = { 0x1B, 0x61, 0x00 };
	public static final byte[] ALIGN_CENTER_ALT = { 0x1B, 0x61, 0x01 };

	public static final byte[] DLE_STATUS = { 16, 20, 8, 1 };

	// "Print   Message" as UTF-16BE
	public static final byte[] TEST_MESSAGE = { 0, 80, 0, 114, 0, 105, 0, 110, 0, 116, 0, 0x20,
			0, 0x20, 0, 0x20, 0, 77, 0, 101, 0, 115, 0, 115, 0, 97, 0, 103, 0, 101 };

	// Beep
	public static final byte BEEP[] = { 0x1B, 0x6D, 5 };

	/* Time format. */
	public static final DateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static void initPrinter() {
		GpioSwitch.PRINGER_CTL(true);
		GpioSwitch.convertPrinter();
		PrinterConfig.printer = new SerialPrinter(PrinterConfig.printerPort, PrinterConfig.printerBaud);
		sendBytes(EscPosCommands.BEEP);
	}

	private static void feedLines(int numOfLines) {
		for (int i = 0; i < numOfLines; i++) {
			sendBytes(FEED_PAPER);
		}
	}

	public static void printText(String text) {
		feedLines(1); /* Feed once before the text. */
		if (isConnected()) {
			PrinterConfig.printer.printText(text);
		}
		feedLines(2); /* Feed twice after the text. */
	}

	private static void sendBytes(byte[] command) {
		if (isConnected()) {
			PrinterConfig.printer.writeBytes(command);
		}
		try {
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isConnected() {
		return PrinterConfig.printer != null;
	}
}
