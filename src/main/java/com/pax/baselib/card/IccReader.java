/*
 * Gives a singleton and a static check for a contact card in slot 0; detection exceptions are
 * printed and reported as no card present.
 */
package com.pax.baselib.card;

import com.pax.api.IccException;
import com.pax.api.IccManager;

public final class IccReader {
	private static IccReader instance=null;
	public static boolean[] flags = new boolean[8];
	private final byte contactSlot;
	private final byte cardSlot;
	
	public IccReader() 
	{
		contactSlot = 0;
		cardSlot = 1;
	}
	
	public static IccReader getInstance()
	{
		if (instance == null)
		{
			instance = new IccReader();
		}
		return instance;
	}

	public static boolean isIccPresent() {
		boolean present = false;
		try {
			present = IccManager.getInstance()
					.iccDetect((byte) 0);
		} catch (IccException e) {
			e.printStackTrace();
		}
		return present;
	}
}
