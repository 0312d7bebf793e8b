/*
 * Exception that carries a one-byte code next to its message. The byte-only constructor builds the
 * message from that code, and the message-only constructor leaves the code at CONN_ERROR.
 */
package com.pax.api;

public class KeyboardException extends Exception {

	private static final long serialVersionUID = 1L;
	public final static byte ERR_NULL_POINT = (byte) 98;
	public final static byte CONN_ERROR = (byte) 99;
	public final static byte NOSUPPORT_ERROR = 100;
	public byte exceptionCode = CONN_ERROR;

	public KeyboardException(String message) {
		super(message);
	}

	public KeyboardException(byte exceptionCode) {
		super(searchMessage(exceptionCode));
		this.exceptionCode = exceptionCode;
	}

	public KeyboardException(byte exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	/**
	 * Codes other than the three constants fall to default and leave the message empty.
	 */
	private static String searchMessage(byte b) {
		String message = "";
		switch (b) {
		case CONN_ERROR:
			message = "RPC I/O error";
			break;
		case NOSUPPORT_ERROR:
			message = "No Support";
			break;
		case ERR_NULL_POINT:
			message = "parameter cannot be null";
			break;

		default:
			break;
		}
		return message;
	}

}
