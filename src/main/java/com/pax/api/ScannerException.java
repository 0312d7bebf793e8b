package com.pax.api;

/**
 * 
 * Scanner exception.
 * 
 */
public class ScannerException extends Exception {

	private static final long serialVersionUID = 1L;

	/*--  Unknown error --*/
	private static final byte ERROR_UNKNOWN = 99;

	/**
	 * This is shared by every instance and set by each searchMessage() call. Each exception
	 * keeps the value current at its construction, and printStackTrace() shows that value.
	 */
	public static byte exceptionCode = ERROR_UNKNOWN;

	private final byte instanceCode = exceptionCode;

	/** Communication error */
	public static final byte COMM_ERROR = -1;

	/** Failed to open the serial port */
	public static final byte OPEN_PORT_FAILED = -2;

	/** Device is not open */
	public static final byte DEVICE_NOT_OPEN = -3;

	/** Barcode does not exist */
	public static final byte NOT_EXIST_BARCODE = -4;
	
	/** Time out */
	public static final byte TIME_OUT = -5;

	public ScannerException() {
	}

	public ScannerException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Codes outside the listed constants yield an empty message.
	 */
	public static String searchMessage(byte code) {
		exceptionCode = code;
		String message = "";
		switch(code) {
		case COMM_ERROR:
			message += "Communication error.";
			break;
		case OPEN_PORT_FAILED:
			message += "Failed to open the serial port.";
			break;
		case DEVICE_NOT_OPEN:
			message += "device not open.";
			break;
		case NOT_EXIST_BARCODE:
			message += "barcode not exist.";
			break;
		case TIME_OUT:
			message += "time out.";
			break;
		default:
			break;
		}
		return message;
	}

	@Override
	public void printStackTrace() {
		System.out.println("Exception Code : "+instanceCode);
		super.printStackTrace();
	};
}
