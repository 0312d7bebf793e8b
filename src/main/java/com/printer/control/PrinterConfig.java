package com.printer.control;

import com.printer.serial.port.PortConnection;

public final class PrinterConfig {

	/* Printer initialization configuration. */
	public static String printerPort; 
	public static int printerBaud;
	public static SerialPrinter printer;
	
	/* Serial port initialization configuration. */
	public static String serialPort;
	public static int serialBaud;
	public static PortConnection serial;
	
	public static String gpioPort;
	public static int gpioBaud;

	/* Printer port and baud rate. */
	static {
		printerPort = "/dev/ttyS6";
		printerBaud = 9600;
		
		/* Serial port and baud rate. */
		serialPort = "/dev/ttyS6";
		serialBaud = 115200; /* Serial port baud rate. */
		
		gpioPort = serialPort;
		gpioBaud = 9600;
	}
}
