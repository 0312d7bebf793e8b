/*
 * Static JNI declarations for the native Scanner library, which loads on first use of the class;
 * CancelTask calls scanCancel from a timer thread.
 */
package pax.util;

/*
 * Scanner JNI
 */
public class Scanner {
	public static native int open();

	public static native int close();

	public static native int scanBegin();

	public static native int scanCancel();

	public static native String getScanLabel();

	static {
		System.loadLibrary("Scanner");
	}

}
