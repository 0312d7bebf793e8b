/*
 * Exception for modem calls that carries the device's one-byte status in exceptionCode and derives
 * a readable message from it. The public constants name device result codes plus three codes that
 * ModemManager raises itself: null argument, RPC failure and unsupported call. searchMessage maps
 * these codes to text and is used by the byte-only constructor.
 */
package com.pax.api;

public class ModemException extends Exception {

    /**
     * Same byte values as the matching KeyboardException codes.
     */
    public static final byte CONN_ERROR = (byte) 99;
    public static final byte ERR_NULL_POINT = (byte) 98;
    public static final byte MODEM_BYPASS = (byte) 0x83;
    public static final byte NOSUPPORT_ERROR = 100;

    private static final long serialVersionUID = 1L;
    /** Send buffer full */
    public final static byte MODEM_SEND_BUF_FULL = (byte) 0x01;
    /**
     * Side telephone has been occupied
     */
    public final static byte MODEM_TELEPHONE_OCCUPIED = (byte) 0x02;
    /**
     * Telephone line is not properly connected, or paralleled line is occupied
     */
    public final static byte MODEM_NOT_PROPERLY_CONNECTED = (byte) 0x03;
    /**
     * Carrier wave of telephone lost
     */
    public final static byte MODEM_CARRIER_WAVE_LOST = (byte) 0x04;
    /**
     * No response for dialing
     */
    public final static byte MODEM_NO_RESPONSE = (byte) 0x05;
    /**
     * Start to send numbers
     */
    public final static byte MODEM_HAVE_START_DIALING = (byte) 0x06;
    /**
     * Dialing
     */
    public final static byte MODEM_DIAL = (byte) 0x0A;
    /**
     * Normal hangup and idle
     */
    public final static byte MDOEM_HANGUP_AND_FREE = (byte) 0x0B;
    /**
     * Request of receiving data is denied
     */
    public final static byte MODEM_DATA_REQUEST_DECLINED = (byte) 0x0C;
    /**
     * Line busy
     */
    public final static byte MODEM_LINE_BUSY = (byte) 0x0D;
    /**
     * Press CANCEL key
     */
    public final static byte MODEM_CANCEL_KEY_PRESSED = (byte) 0xFD;
    /**
     * Invalid data length(len=0 or len>2048) do not send data
     */
    public final static byte MDOEM_INVALID_DATA_LENGTH = (byte) 0xFE;
    /**
     * There is no more communication prot available
     */
    public final static byte MODEM_NO_PORT = (byte) 0xF0;
    /**
     * Telephone line is not connected
     */
    public final static byte MODEM_UNCONNECTED = (byte) 0x33;

    /**
     * Left at CONN_ERROR (99) when only a message is given, so every instance has a code.
     */
    public byte exceptionCode = CONN_ERROR;

    public ModemException(String message) {
        super(message);
    }

    /**
     * The message comes from searchMessage(exceptionCode); for example, (byte) 0x0D gives "Line
     * busy".
     */
    public ModemException(byte exceptionCode) {
        super(searchMessage(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    /**
     * Keeps the given code but skips searchMessage, as modemExCommand does for results 1 to 3.
     */
    public ModemException(byte exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /**
     * Public, so callers can turn a value read from exceptionCode back into text without creating
     * a new exception.
     */
    public static String searchMessage(byte b) {
        String message = "";
        // Case labels must fit the byte range, so codes above 0x7F are written as signed values:
        // (byte) 0xFE is -2, 0xFD is -3, 0x83 is -125 and 0xF0 is -16.
        switch (b) {
            case 0x01:
                message = "Sending buffer full";
                break;

            case 0x02:
                message = "Side telephone has been occupied";
                break;

            case 0x03:
                message = "Telephone line is not properly connected, "
                        + "or paralleled line is occupied";
                break;

            case 0x04:
                message = "Carrier wave of telephone lost";
                break;

            case 0x05:
                message = "No response for dialing";
                break;

            case 0x06:
                message = "Start to send numbers";

                break;

            case 0x0A:
                message = "Dialing";
                break;

            case 0x0B:
                message = "Normal hangup and idle";
                break;

            case 0x0C:
                message = "Request of receiving data is denied";
                break;

            case 0x0D:
                message = "Line busy";
                break;

            case 0x33:
                message = "Telephone line is not connected";
                break;

            case -2:
                message = "Invalid data length(len=0 or len>2048) do not send data";
                break;

            case -3:
                message = "Press CANCEL key";
                break;

            // MODEM_BYPASS (0x83) gets its text only here.
            case -125:
                message = "Both side telephone and paralleled telephone are not busy";
                break;

            // The three codes 98 to 100 lie outside every device code listed, so no label
            // collides.
            case CONN_ERROR:
                message = "RPC I/O error";
                break;
            case NOSUPPORT_ERROR:
                message = "No Support";
                break;

            case ERR_NULL_POINT:
                message = "parameter cannot be null";
                break;

            case -16:
                message = "There is no more communication prot available";
                break;

            // Unlisted codes, for example 0x07, leave the message empty.
            default:
                break;
        }
        return message;
    }

}
