/*
 * Polls the stripe, contact and contactless readers in that order, every 100 ms, for the readers
 * selected in a bitmask, and returns the first card found. Only the thread's interrupt flag ends
 * an unsuccessful wait in the shown code, and then the result is null.
 */
package com.pax.baselib.card;

import android.os.SystemClock;

import com.pax.api.PiccManager.PiccCardInfo;

public final class CardPoller {
	private static CardPoller instance = null;
	private boolean done = false;
	private Object lock = null;
	
	private CardPoller() 
	{
		done = false;
		lock = new Object();
	}
	
	public static CardPoller getInstance()
	{
		if (instance == null)
		{
			instance = new CardPoller();
		}
		return instance;
	}
	
	/**
	 * For example, cardType 5 sets bits 1 and 4, so each pass tries the stripe and then
	 * contactless and skips contact. The stripe is reset before the loop even when bit 1 is unset,
	 * and stripe errors propagate as CardException.
	 */
	public final CardData pollCard(byte cardType) throws CardException
	{
		done = false;
		CardData cardData = new CardData();
		boolean possible = false;
		MagReader mag = MagReader.getInstance();
		IccReader icc = IccReader.getInstance();
		PiccReader picc = PiccReader.getInstance();
		
		mag.reset();
		// The interrupt flag is only checked, not cleared, so it stays visible to the caller.
		while (!done && !Thread.currentThread().isInterrupted())
		{
			synchronized (lock) 
			{				
				// magnetic stripe
				if ((cardType & 1) == 1)
				{
					cardData = mag.readCard();
					if (cardData != null)
					{
						cardData.setCardType(1);
						possible = true;
						break;
					}
				}
				// contact IC
				if ((cardType & 2) == 2)
				{
					if (IccReader.isIccPresent())
					{
						cardData = new CardData();						
						cardData.setCardType(2);
						possible = true;
						break;
					}
				}
				// contactless
				if ((cardType & 4) == 4)
				{
					PiccCardInfo info = PiccReader.detectCard();
					if (info != null)
					{
						cardData = new CardData();
						cardData.setSource(info.CardType);
						cardData.setSerial(info.SerialInfo);
						cardData.setCardType(4);
						possible = true;
						break;
					}
				}
			}
			// Runs only between passes that found nothing, since a match breaks out of the loop
			// first.
			SystemClock.sleep(100);
		}
		if (possible)
		{
			return cardData;
		}
		else
		{
			return null;
		}
	}
}
