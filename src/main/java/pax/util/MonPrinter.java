/*
 * Binds static methods to native printer routines and adds two Java helpers that append a zero
 * byte to a string and encode it before handing it to the private native calls. The static block
 * loads paxapi before monprnjni, and it runs on first use of the class.
 */
package pax.util;

import java.io.UnsupportedEncodingException;

public class MonPrinter {
    
    public static native void    PrnAttrSet(int attr);
    public static native void    PrnSetGray(int level);
    public static native byte    PrnInit();
    public static native byte    PrnStart();
    public static native byte    PrnStatus();
    public static native void    PrnStep(short pixels);
    public static native byte    PrnLogo(byte[] data);
    public static native void    PrnSpaceSet(byte dot_row, byte dot_col);
    public static native void    PrnFontSet(byte ascii_mode, byte hz_mode);
    public static native int     PrnGetDotLine();
    public static native void    PrnDoubleWidth(int ascii_enlarge, int chn_enlarge);
    public static native void    PrnDoubleHeight(int ascii_enlarge, int chn_enlarge);
    public static native int     PrnSelectFont(int[] ascii, int cn[]);
    public static native void    PrnLeftIndent(short indent);
    private static native byte   PrnStrGB(byte[] str);
    private static native int    PrnGetGBFontDot(int appearence, byte[] str, byte[] outDot);
    public static native int     PrnGetTemperature();
    
    public static byte printString(String str, String enc) throws UnsupportedEncodingException {
	// The appended "\0" makes the encoded array end in a zero byte; an unknown enc throws
	// UnsupportedEncodingException before any native call is made.
	return MonPrinter.PrnStrGB((str+"\0").getBytes(enc));
    }
	
	static {
        System.loadLibrary("paxapi");       
        System.loadLibrary("monprnjni");
        }

	/**
	 * Uses the same zero-byte ending as printString, but the encoding is fixed to GB2312; outDot
	 * is passed through unchanged.
	 */
	public static int getFontDot(int appearence, String str, byte[] outDot) throws UnsupportedEncodingException {
		return MonPrinter.PrnGetGBFontDot(appearence, (str+"\0").getBytes("gb2312"), outDot);
	}	
}
