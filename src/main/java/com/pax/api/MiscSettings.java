/*
 * Static helpers that forward key-mapping, mobile-data and network-sharing requests to the system
 * service registered as PaxMiscService, and switch touch mode by starting a service through an
 * intent. The service binder is looked up on first use and cached in miscService. While the lookup
 * returns null, each call retries it and returns false. keyEventEnable records the last successful
 * enable or disable made here and gates mapKeyEvent.
 */
package com.pax.api;

import android.content.Context;
import android.content.Intent;
import android.os.IPaxMiscService;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * save some misc setting
 *
 */
public class MiscSettings {

	private static final String TPSERVICE_ACTION = "com.pax.signature.TPService.ACTION";
	public static final int PEN_TOUCH = 1;
	public static final int FINGER_TOUCH = 2;

	private static MiscSettings uniqueInstance = null;
	private static IPaxMiscService miscService = null;
	/**
	 * Starts false, so mapKeyEvent forwards nothing until enableKeyEvent has succeeded in this
	 * process.
	 */
	private static boolean keyEventEnable = false;

	private MiscSettings() {
	}

	/**
	 * disable KeyEvent Mapping function
	 * 
	 * 
	 */
	public static boolean disableKeyEvent() {
		boolean flag = false;
		// The || short-circuits: the lookup runs only while miscService is null, and the
		// assignment caches its result.
		if (miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null) {
			try {
				miscService.disableKeyEvent();
				keyEventEnable = false;
				flag = true;
			} catch (RemoteException e) {
				// ignored: reported through the false return value
			}
		}
		return flag;
	}

	/**
	 * disable SIM mobile data
	 * 
	 * @return
	 */
	public static boolean disableMobileData() {
		boolean flag = false;
		if (miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null) {
			try {
				// Returns the service's own result, unlike enableShareNetwork, which reports true
				// whenever no RemoteException is thrown.
				flag = miscService.disableMobileData();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * enable KeyEvent Mapping function
	 * 
	 */
	public static boolean enableKeyEvent() {
		boolean flag = false;
		if (miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null) {
			try {
				miscService.enableKeyEvent();
				flag = true;
				keyEventEnable = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * enable SIM mobile data
	 * 
	 * @return
	 */
	public static boolean enableMobileData() {
		boolean flag = false;
		if (miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null) {
			try {
				flag = miscService.enableMobileData();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * enable share network
	 * 
	 * 
	 */
	public static boolean enableShareNetwork() {
		boolean flag = false;
		if (miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null) {
			try { 
				miscService.enableShareNetwork();
				flag = true;
			} catch (RemoteException e) { 
				e.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean mapKeyEvent(int keyCode, int ModifierCode) {
		boolean flag = false;
		if ((miscService != null || (miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"))) != null)) {
			// Only the five control keys pass. For example, KEYENTER (13) is forwarded after
			// enableKeyEvent, while '0' or KEYNUM (35) returns false without calling the service.
			if (keyEventEnable && (keyCode == KeyboardManager.KEYCANCEL || keyCode == KeyboardManager.KEYCLEAR || keyCode == KeyboardManager.KEYENTER || keyCode == KeyboardManager.KEYALPHA || keyCode == KeyboardManager.KEYFN)) {
				try {
					flag = miscService.mapKeyEvent(keyCode, ModifierCode);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * switch touch mode
	 * 
	 * @param context
	 * @param mode
	 *            pen / finger touch mode
	 */
	public static void switchTouchMode(Context context, int mode) {
		Intent mIntent = new Intent();
		// Any mode other than PEN_TOUCH or FINGER_TOUCH returns before the intent is sent or the
		// sleep runs. Pen sends "disable" and finger sends "enable".
		switch (mode) {
		case PEN_TOUCH:
			mIntent.putExtra("action", "disable");
			break;
		case FINGER_TOUCH:
			mIntent.putExtra("action", "enable");
			break;
		default:
			return;
		}
		mIntent.setAction(TPSERVICE_ACTION);
		context.startService(mIntent);

		// Blocks the caller for 300 ms after startService; an interrupt only prints its stack
		// trace.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
