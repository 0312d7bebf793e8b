/*
 * Card error that carries an integer code to the base exception.
 */
package com.pax.baselib.card;

import com.pax.commonlib.error.PaxException;

public final class CardException extends PaxException {
	public CardException(int code)
	{
		super(code);
	}
}
