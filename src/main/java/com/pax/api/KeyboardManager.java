package com.pax.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

public class KeyboardManager {

	public static final int KEY0 = '0';
	public static final int KEY1 = '1';
	public static final int KEY2 = '2';
	public static final int KEY3 = '3';
	public static final int KEY4 = '4';
	public static final int KEY5 = '5';
	public static final int KEY6 = '6';
	public static final int KEY7 = '7';
	public static final int KEY8 = '8';
	public static final int KEY9 = '9';
	public static final int KEYCANCEL = 27;
	public static final int KEYCLEAR = 8;
	public static final int KEYENTER = 13;
	public static final int KEYALPHA = 7;
	public static final int KEYFN = 21;
	public static final int KEYNUM = 35;

	private static KeyboardManager uniqueInstance = null;
	private final static String TAG = "KeyboardManager";

	private RpcClient mRpcClient;

	/**
	 * Registration happens only after the client was obtained. On failure uniqueInstance stays
	 * null, so the next getInstance tries again.
	 */
	private KeyboardManager() throws KeyboardException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new KeyboardException(KeyboardException.CONN_ERROR);
		}
		RpcClient.setManagerEnabled(this, true);
	}

	public static synchronized KeyboardManager getInstance() throws KeyboardException {
		if (uniqueInstance == null) {
			uniqueInstance = new KeyboardManager();
		}
		return uniqueInstance;
	}

	@Override
	public void finalize() throws KeyboardException {
		try {
			// The null check makes repeat calls do nothing. Clearing uniqueInstance lets
			// getInstance build a new manager afterwards.
			if (mRpcClient != null) {
				System.out.println("KeyboardManager finalize()");
				// Unregister before finalizing the client, while the reference is still valid.
				RpcClient.setManagerEnabled(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new KeyboardException(KeyboardException.CONN_ERROR);
		}
	}

	/**
	 * read key value from keyboard, will blocked( <b>!</b>) if has no
	 * keypressed; polls every 200 ms while the device reports 0xFF
	 * 
	 * @return the pressed key value
	 * @throws KeyboardException
	 */
	public char getkey() throws KeyboardException {
		char c;
		// The lock is held for each poll only, so other calls on this lock run while no key is
		// pressed.
		try {
			while (true) {
				synchronized (mRpcClient.lock) {
					c = OsPaxApi.getkey();
				}
				// 0xFF means no key yet. Any other value, including 0, is returned as the key.
				if (c == (char) 0xff) {
					SystemClock.sleep(200);
					continue;
				} else {
					break;
				}
			}
		} catch (IOException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			// A message that holds "NoSupport" anywhere maps to NOSUPPORT_ERROR. The same test is
			// used in every method below.
			if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
				throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
			} else {
				throw new KeyboardException(KeyboardException.CONN_ERROR);
			}
		}
		return c;
	}

	public void kbflush() throws KeyboardException {
		synchronized (mRpcClient.lock) {
			try {
				OsPaxApi.kbflush();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
				} else {
					throw new KeyboardException(KeyboardException.CONN_ERROR);
				}
			}
		}
	}

	/**
	 * kb hit
	 * 
	 * @return true: have key value has pressed, otherwise false
	 * @throws KeyboardException
	 */
	public boolean kbhit() throws KeyboardException {
		byte res = 0;
		synchronized (mRpcClient.lock) {
			try {
				res = (byte) OsPaxApi.kbhit();
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
				} else {
					throw new KeyboardException(KeyboardException.CONN_ERROR);
				}
			}
		}
		// Returns true only when the device reports 0. Any other value gives false.
		return (res == 0);

	}

	/**
	 * open or close the voice
	 * 
	 * @param flag
	 *            mute flag passed to the device
	 * @throws KeyboardException
	 */
	public void kbmute(byte flag) throws KeyboardException {
		synchronized (mRpcClient.lock) {
			try {
				OsPaxApi.kbmute(flag);
			} catch (IOException e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				if (null != e.getMessage() && e.getMessage().indexOf("NoSupport") >= 0) {
					throw new KeyboardException(KeyboardException.NOSUPPORT_ERROR);
				} else {
					throw new KeyboardException(KeyboardException.CONN_ERROR);
				}
			}
		}
	}

}
