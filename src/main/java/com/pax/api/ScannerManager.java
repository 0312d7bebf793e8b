package com.pax.api;

import android.util.Log;

import pax.util.RpcClient;
import pax.util.Scanner;
import pax.util.ScanSession;

/**
 * <p>
 * Manager provides for scanner function. Each application must get an instance
 * of the class by calling getInstance() to use scanner service. And the manager
 * will be enable until the application call ScanClose() or finalize().
 * </p>
 */
public class ScannerManager {
	private static final int ALREADY_OPEN = -1;
	private static final int UNKNOWN_SCANNER_ERROR = 99;
	private static final int SUCCESS = 0;
	private static final int EX_OPEN_FAIL_USB_COMMUNICATION_ERROR = -3;

	private static final int EX_OPEN_FAIL_READ_SCANNER_VERSION_ERROR = -4;
	private static final boolean DEBUG = false;
	private static final String TAG = "ScannerManager";
	private static ScannerManager uniqueInstance = null;
	private ScanSession control = null;
	private boolean isUsing = false;
	
	/**
	 * The manager is marked in use and enabled before the scan session is fetched.
	 */
	private ScannerManager() {
		isUsing = true;
		RpcClient.setManagerEnabled(ScannerManager.this, true);
		control = ScanSession.getInstance();
	}

	/**
	 * Get an instance of the manager.
	 * @return ScannerManager
	 */
	public static synchronized ScannerManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new ScannerManager();
		}
		return uniqueInstance;
	}

	/**
	 * Disable the resource. To re-enable the manager, get the instance by calling getInstance().
	 */
	public void ScanClose() {
		if (control != null) {
			if (isUsing) {
				isUsing = false;
				RpcClient.setManagerEnabled(ScannerManager.this, false);
				ScanSession.close();
				uniqueInstance = null;
			}
		}
	}

	/**
	 * Disable the resource.
	 */
	@Override
	public void finalize() throws Throwable {
		if (control != null) {
			if (isUsing) {
				isUsing = false;
				RpcClient.setManagerEnabled(ScannerManager.this, false);
				ScanSession.close();
				uniqueInstance = null;
				super.finalize();
			}
		}
	}

	/**
	 * To open the scanner.
	 * 
	 * @return boolean false -- Failure true -- Success
	 */
	public boolean scanOpen() {
		// Every non-zero result returns false. Only the three known failure codes are logged.
		int ret = Scanner.open();
		if (ret == SUCCESS) {
			return true;
		} else if (ret == ALREADY_OPEN) {
			Log.e(TAG, "[" + ret + "] Scanner is already open");
			return false;
		} else if (ret == EX_OPEN_FAIL_USB_COMMUNICATION_ERROR) {
			Log.e(TAG, "[" + ret
					+ "] USB_COMMUNICATION_ERROR");
			return false;
		} else if (ret == EX_OPEN_FAIL_READ_SCANNER_VERSION_ERROR) {
			Log.e(TAG, "[" + ret + "] READ_SCANNER_VERSION_ERROR");
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Read the barcode data.
	 * @return the barcode <code>String</code>, or null if there is no scanner
	 */
	public String scanRead() {
		if (control == null) {
			return null;
		}
		return Scanner.getScanLabel();
	}

	/**
	 * Starts a scanner read event.
	 * 
	 * @throws ScannerException
	 */
	public void scanStart() throws ScannerException {
		if (control == null) {
			throw new ScannerException("Scan session unavailable");
		}
		// A negative result is an error code. Zero and positive values count as success.
		int result = control.start();
		if(result < 0) {
			// A failure while the scan is in progress is reported as a time out
			if(control.scanning && result == -1){
				result = ScannerException.TIME_OUT;
			}
			// The code is narrowed to a byte. An unmapped code produces an exception with an empty
			// message.
			throw new ScannerException(ScannerException.searchMessage((byte) result));
		} 
	}

	/**
	 * Stops all reads invoked by <b>scanStart()</b> method.
	 */
	public void scanStop() {
		if (control != null) {
			Scanner.scanCancel();
		}
	}

	/**
	 * An indicator of whether the manager is being usable or not.
	 * @return true, if the manager has not been closed.
	 */
	public boolean isUsing() {
		return isUsing;
	}

}
