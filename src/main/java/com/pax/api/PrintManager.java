package com.pax.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.pax.api.model.ST_FONT;

import java.io.UnsupportedEncodingException;

import pax.util.MonPrinter;
import pax.util.RpcClient;

/**
 * <p>
 * Manager provides for print function. Each application must get an instance of
 * the class by calling getInstance() to use printing service. And the manager
 * will be enable until the application call finalize().
 * </p>
 * <p>
 * It supports the print of string and bitmaps.
 * </p>
 */
public class PrintManager {

	private static final String TAG = "PrintManager";
	/*-- print error code  --*/
	private static final byte SINGLE_FONT_NOT_EXSIT = -1;
	private static final byte MUTI_FONT_NOT_EXSIT = -2;
	private static final byte SINGLE_OVER_SIZE = -3;
	private static final byte MUTI_OVER_SIZE = -4;
	private static final int RET_OK = 0;
	private static final int PRN_DOTS_PER_LINE = 384;
	/**
	 * Created on the first getInstance() call and reused until finalize() sets it back to null.
	 */
	private static PrintManager uniqueInstance = null;
	private RpcClient mRpcClient;

	private PrintManager() throws PrintException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			// Any failure to reach the RPC client is reported as print error code 99.
			throw new PrintException((byte) 99);
		}
		RpcClient.setManagerEnabled(PrintManager.this, true); // Set the object to be enabled.
	}

	/**
	 * Get an instance of the manager.
	 * @return PrintManager
	 * @throws PrintException
	 */
	public static synchronized PrintManager getInstance() throws PrintException {
		if (uniqueInstance == null) {
			uniqueInstance = new PrintManager();
		}
		return uniqueInstance;
	}

	/**
	 * Returns an array of byte which is each row of dot matrix of the image for the bit maps.
	 * 
	 * @param orgBitmap
	 * @return the array of byte which is each row of dot matrix for the image
	 */
	private byte[][] prnTranformImagePixels(Bitmap orgBitmap) {
		int bitmapWidth = orgBitmap.getWidth();
		int bitmapHeight = orgBitmap.getHeight();
		// Rounds up so a partial group of 8 pixels still gets a byte. For example, a width of 10
		// gives (10 + 7) / 8 = 2 bytes.
		int bytesCount = (bitmapWidth + 7) / 8;
		byte[][] formattedPixels = new byte[bitmapHeight][];
		Log.d(TAG, "height=" + bitmapHeight + ", bytesCount=" + bytesCount);
		for (int i = 0; i < bitmapHeight; i++) {
			formattedPixels[i] = new byte[bytesCount];
				for (int j = 0; j < bitmapWidth; j++) {
					int color = orgBitmap.getPixel(j, i);
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					// Weighted luminance, so green counts most toward darkness.
					int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue); // formula for gray value
					// Only pixels darker than mid-gray become dots. For example, pixel j = 9 sets
					// 1 << (7 - 1) = 0x40 in byte 1.
					if (gray < 128) {
						formattedPixels[i][j / 8] |= (1 << (7 - (j % 8))) & 0xff;
					}
				}
		}
		return formattedPixels;
	}
	
	/**
	 * Disable the resource.
	 * 
	 * @throws PrintException
	 */
	@Override
	public void finalize() throws PrintException {
		try {
			if (mRpcClient != null) {
				System.out.println("PrintManager finalize()");
				// Setting uniqueInstance to null after this lets getInstance() build a new
				// manager. Any failure here is reported as code 99.
				RpcClient.setManagerEnabled(PrintManager.this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PrintException((byte) 99);
		}
	}
	
	/**
	 * Set print properties, including align and inner code.
	 * 
	 * @param attr
	 *            - the print properties
	 */
	public void prnAttrSet(int attr) {
		synchronized (mRpcClient.lock) {
			MonPrinter.PrnAttrSet(attr);
		}
	}

	/**
	 * Print a bitmap on the paper.
	 * 
	 * @param bitmap
	 *            : the bitmap to print. Bitmaps wider than 384 dots are scaled down.
	 * @throws PrintException
	 */
	public void prnBitmap(Bitmap bitmap) throws PrintException {

		if (bitmap == null) {
			throw new PrintException((byte) 98, "bitmap cannot be null");
		}
		Log.d(TAG, "src_width=" + bitmap.getWidth() +
				", src_height=" + bitmap.getHeight());
		// Scales to 380 dots, keeping the aspect ratio and staying 4 dots inside the 384-dot line.
		// For example, a width of 768 gives a rate of 380 / 768 ≈ 0.495.
		if(bitmap.getWidth() > PRN_DOTS_PER_LINE) {
			Matrix matrix = new Matrix();
			float rate = ((float) (PRN_DOTS_PER_LINE - 4)) / bitmap.getWidth();
			matrix.postScale(rate, rate);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		Log.d(TAG, "new_width=" + bitmap.getWidth() +
				", new_height=" + bitmap.getHeight());
		
		byte[][] formattedPixels = prnTranformImagePixels(bitmap);

		// Rows are sent in chunks of up to 255 because the row count travels in a single byte. For
		// example, 300 rows give (300 + 254) / 255 = 2 chunks, of 255 rows and then 300 - 255 = 45
		// rows.
		int totalPages = (formattedPixels.length + 254) / 255;
		Log.d(TAG, "pages=" + totalPages);
		int totalLinesPrinted = 0;
		for (int i = 0; i < totalPages; i++) {
			int linesOfThisPage = 255;
			if (i == totalPages - 1) {
				linesOfThisPage = formattedPixels.length - totalLinesPrinted;
				Log.d(TAG, "formattedPixels.length=" + formattedPixels.length);
				Log.d(TAG, "linesOfThisPage=" + linesOfThisPage);
			}

			// Caps each row at 48 bytes, which is 384 dots / 8. Bytes past that are never sent.
			int neededPixBytesPerLine = formattedPixels[0].length > 48 ?
					48 : formattedPixels[0].length; // PRN_DOTS_PER_LINE/8
			// Layout is one row-count byte, then for each row a 2-byte length followed by its
			// pixel bytes. For example, 45 rows of 48 bytes need 45 * 50 + 1 = 2251 bytes.
			byte[] req = new byte[linesOfThisPage
					* (neededPixBytesPerLine + 2) + 1];
			Log.d(TAG, "neededPixBytesPerLine=" + neededPixBytesPerLine);
			Log.d(TAG, "req.length=" + req.length);
			int reqIndex = 0;
			req[reqIndex++] = (byte) linesOfThisPage; // byte 0
			for (int j = 0; j < linesOfThisPage; j++) {
				// The row length is written high byte first.
				req[reqIndex++] = (byte) (neededPixBytesPerLine / 256);
				req[reqIndex++] = (byte) (neededPixBytesPerLine % 256);
				// Copy the pixels of this line
				System.arraycopy(formattedPixels[j + totalLinesPrinted], 0, req,
						reqIndex, neededPixBytesPerLine);
				reqIndex += neededPixBytesPerLine;
			}

			// A non-zero result stops the loop. Chunks already sent are not taken back.
			synchronized (mRpcClient.lock){
				byte result;
				if ((result = MonPrinter.PrnLogo(req)) != RET_OK) {
					throw new PrintException(result);
				}
			}
			totalLinesPrinted += linesOfThisPage;
			Log.d(TAG, "totalLinesPrinted=" + totalLinesPrinted);
		}
	}

	/**
	 * Set print double height format.
	 * 
	 * @param linesBegin
	 *            - the begin line number
	 * @param lineNumbers
	 *            - the print line numbers
	 */
	public void prnDoubleHeight(int linesBegin, int lineNumbers){
		synchronized (mRpcClient.lock){
			MonPrinter.PrnDoubleHeight(linesBegin, lineNumbers);
		}
	}

	/**
	 * Set print double width format.
	 * 
	 * @param linesBegin
	 *            - the begin line number
	 * @param lineNumbers
	 *            - the print line numbers
	 */
	public void prnDoubleWidth(int linesBegin, int lineNumbers){
		synchronized (mRpcClient.lock){
			MonPrinter.PrnDoubleWidth(linesBegin, lineNumbers);
		}
	}

	/**
	 * To set font, this function sets the single code and the multiple-byte
	 * code separately.
	 * 
	 * @param singleChar
	 *            - the single code font
	 * @param multiChar
	 *            - the multiple-byte code font
	 */
	public void prnFontSet(byte singleChar, byte multiChar){
		synchronized (mRpcClient.lock){
			MonPrinter.PrnFontSet(singleChar, multiChar);
		}
	}

	/**
	 * Get the length of the mechanical part which has not been printed.
	 * 
	 * @return - length of the mechanical part which has not been printed
	 */
	public int prnGetDotLine() {
		synchronized (mRpcClient.lock) {
			return MonPrinter.PrnGetDotLine();
		}
	}

	/**
	 * Return dots array of the text font. These dots are always 24*24.
	 * 
	 * @param encode
	 *            the font encode
	 * @param fontStr
	 *            the font string, cannot be null.
	 * @return dots array
	 * @throws PrintException, UnsupportedEncodingException
	 */
	public byte[] prnGetFontDot(int encode, String fontStr) throws PrintException, UnsupportedEncodingException{
		if (fontStr == null) {
			throw new PrintException((byte) 98, "String cannot be null.");
		}
		synchronized (mRpcClient.lock) {
			// 72 bytes hold one 24*24 glyph at one bit per dot: 24 * 24 / 8.
			byte[] nArrDotOut = new byte[72];
			MonPrinter.getFontDot(encode, fontStr, nArrDotOut);
			return nArrDotOut;
		}
	}
	
	/**
	 * Get the print temperature.
	 * 
	 * @return the print temperature
	 */
	public int prnGetTemperature() {
		synchronized (mRpcClient.lock) {
			return MonPrinter.PrnGetTemperature();
		}
	}

	/**
	 * Initialize the printer.
	 * 
	 * @throws PrintException
	 */
	public void prnInit() throws PrintException {
		synchronized (mRpcClient.lock){
			byte result;
			if ((result = MonPrinter.PrnInit()) != RET_OK) {
				throw new PrintException(result);
			}
		}
	}

	/**
	 * Set the left indent of the printer.
	 * 
	 * @param indent
	 *            - the left indent
	 */
	public void prnLeftIndent(short indent){
		synchronized (mRpcClient.lock){
			MonPrinter.PrnLeftIndent(indent);
		}
	}

	/**
	 * To set font, this function sets the single code and the multiple-byte
	 * code at the same time.
	 * 
	 * @param singleCodeFont
	 *            - structure of the single code font
	 * @param multiCodeFont
	 *            - structure of the multiple-byte code font
	 * @throws PrintException
	 */
	public void prnSelectFont(ST_FONT singleCodeFont,
			ST_FONT multiCodeFont) throws PrintException {
		// A null font is passed on as a null array rather than rejected here.
		int[] single_CodeFont = null;
		int[] muti_CodeFont = null;
		if (singleCodeFont != null) {
			single_CodeFont = singleCodeFont.toIntArray();
		}
		if (multiCodeFont != null) {
			muti_CodeFont = multiCodeFont.toIntArray();
		}
		synchronized (mRpcClient.lock) {
			int ret = MonPrinter.PrnSelectFont(single_CodeFont, muti_CodeFont);
			// The four known negative codes get their own messages. Any other code is passed
			// through unchanged.
			if(ret != RET_OK){
				if(ret == SINGLE_FONT_NOT_EXSIT){
					throw new PrintException(SINGLE_FONT_NOT_EXSIT,
							"The font specified by SingleCodeFont is not exist, select font fail.");
				} else if(ret == MUTI_FONT_NOT_EXSIT){
					throw new PrintException(MUTI_FONT_NOT_EXSIT,
							"The font specified by MultiCodeFont is not exist, select font fail.");
				} else if(ret == SINGLE_OVER_SIZE){
					throw new PrintException(SINGLE_OVER_SIZE,
							"The font specified by SingleCodeFont is over the 48*48, select font fail.");
				} else if(ret == MUTI_OVER_SIZE){
					throw new PrintException(MUTI_OVER_SIZE,
							"The font specified by MultiCodeFont is over the 48*48, select font fail.");
				} else {
					throw new PrintException((byte) ret);
				}
			}
		}
	}

	/**
	 * Set the print gray level.
	 * 
	 * @param grayLevel
	 *            - the print gray level
	 */
	public void prnSetGray(int grayLevel) {
		synchronized (mRpcClient.lock) {
			MonPrinter.PrnSetGray(grayLevel);
		}
	}

	/**
	 * Sets character spacing and line spacing.
	 * 
	 * @param byteCharSpace
	 *            - the character spacing
	 * @param byteLineSpace
	 *            - the line spacing
	 */
	public void prnSpaceSet(byte byteCharSpace, byte byteLineSpace){
		synchronized (mRpcClient.lock) {
			MonPrinter.PrnSpaceSet(byteCharSpace, byteLineSpace);
		}
	}

	/**
	 * To start the print.
	 * 
	 * @throws PrintException
	 */
	public void prnStart() throws PrintException {
		synchronized (mRpcClient.lock){
			byte result;
			if ((result = MonPrinter.PrnStart()) != RET_OK) {
				throw new PrintException(result);
			}
		}
	}

	/**
	 * Get printer status.
	 * 
	 * @return byte the printer status
	 */
	public byte prnStatus(){
		synchronized (mRpcClient.lock){
			return (MonPrinter.PrnStatus());
		}
	}

	/**
	 * Makes the paper step forward. The unit is pixel.
	 * 
	 * @param pixel
	 *            - the number of pixels to step forward
	 */
	public void prnStep(short pixel) {
		synchronized (mRpcClient.lock){
			MonPrinter.PrnStep(pixel);
		}
	}

	/**
	 * To print a string on the paper.
	 * 
	 * @param printStr
	 *            - the string to be printed, cannot be null.
	 * @param printType
	 *            - the charset used to encode the string, GB2312 if null.
	 * @throws PrintException
	 */
	public void prnStr(String printStr, String printType) throws PrintException {
		// A null charset means GB2312. A charset the encoder rejects is reported as code 97, and a
		// null string as code 98.
		if (printType == null) {
			printType = "GB2312";
		}

		if (printStr == null) {
			throw new PrintException((byte) 98, "String cannot be null.");
		} 
		synchronized (mRpcClient.lock) {
			byte printResult;
			try {
				printResult = MonPrinter.printString(printStr, printType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new PrintException((byte) 97);
			}
			if (printResult != RET_OK) {
				throw new PrintException(printResult);
			}
		}
	}

}
