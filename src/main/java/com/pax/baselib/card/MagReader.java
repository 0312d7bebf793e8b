/*
 * Reads magnetic stripe cards as a singleton whose synchronized methods share one device. The
 * first read opens and resets the device; needsOpen stays true if that fails, so the next read
 * retries. readCard returns null when nothing was swiped, otherwise the decoded tracks, with track
 * 2 required.
 */
package com.pax.baselib.card;

import com.pax.api.MagException;
import com.pax.api.MagManager;
import com.pax.api.MagManager.TrackInfo;

public final class MagReader {
	private static MagReader instance = null;
	private static boolean needsOpen = true;
	
	private MagReader() {}

	public static MagReader getInstance() 
	{
		if (instance == null)
		{
			instance = new MagReader();
		}
		return instance;
	}
	
	public synchronized final CardData readCard() throws CardException
	{
		if (needsOpen)
		{
			try {
				MagManager.getInstance().magOpen();
				MagManager.getInstance().magReset();
				needsOpen = false;
			} catch (MagException e) {
				e.printStackTrace();
			}
		}
		try {
			boolean swiped = MagManager.getInstance().magSwiped();
			if (swiped == false)
			{
					return null;
			}
			else
			{				
				CardData cardData = new CardData();
				TrackInfo trackData = null;
				trackData = MagManager.getInstance().magRead();	
					if (trackData.getTrackData1() != null)
					{
						cardData.setTrack1(new String(trackData.getTrackData1()));
					}
					if (trackData.getTrackData2() != null)
					{
						cardData.setTrack2(new String(trackData.getTrackData2()));
					}
					else
					{
						// This throw skips the reset below, so the device is reset only after a
						// successful read.
						throw new CardException(0xFFFBFFFD);
					}
					if (trackData.getTrackData3() != null)
					{
						cardData.setTrack3(new String(trackData.getTrackData3()));
					}
					MagManager.getInstance().magReset();
				return cardData;
			}
		} catch (MagException e) {
			e.printStackTrace();
			// Any device error during swipe check, read or reset becomes a CardException with this
			// code.
			throw new CardException(0xFFFBFFFE);
		}
	}

	public synchronized final void reset() throws CardException
	{
		try {
			MagManager.getInstance().magReset();
		} catch (MagException e) {
			e.printStackTrace();
			throw new CardException(0xFFFBFFFA);
		}
	}
}
