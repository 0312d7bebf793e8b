/*
 * Detects contactless cards. The first call, and any call after a failed setup, opens the device,
 * reads its parameters with one piccSetup call, sets four reserved bytes and writes them back with
 * a second call. detectCard returns null on setup failure, on detection errors or when no card is
 * found.
 */
package com.pax.baselib.card;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.api.PiccManager.PiccCardInfo;
import com.pax.api.model.PICC_PARA;

public final class PiccReader {
	private static PiccReader instance = null;
	private static boolean needsSetup = true;
	
	private PiccReader() {}
	
	public static PiccReader getInstance()
	{
		if (instance == null)
		{
			instance = new PiccReader();
		}
		return instance;
	}

	public static PiccCardInfo detectCard() {
		PiccCardInfo cardInfo = null;
		if (needsSetup)
		{
			try {
				PiccManager.getInstance().piccOpen();
				// fetch the current parameters, adjust them and write them back
				PICC_PARA piccPara = PiccManager.getInstance().piccSetup(
						(byte) 82, null);
				piccPara.reserved[4] = 0x01;
				piccPara.reserved[5] = 0x02;
				piccPara.reserved[6] = 0x01;
				piccPara.reserved[7] = 0x02;
				PiccManager.getInstance().piccSetup(
						(byte) 87, piccPara);
				needsSetup = false;
			} catch (PiccException e) {
				// Keeps setup pending so the next call retries open and configuration.
				needsSetup = true;
				e.printStackTrace();
				return cardInfo;
			}
		}
		try {
			cardInfo = PiccManager.getInstance().piccDetect(
					(byte) 1);
		} catch (PiccException e2) {
			e2.printStackTrace();
		}
		return cardInfo;
	}
}
