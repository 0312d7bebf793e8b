package com.taltetro.cloud.pos.posmain;

/**
 * Pay flag of a pay flow: paid in, odd amount written off (抹零), or change given (找零). Stored as its
 * ordinal; PaymentDialog writes 1 for the odd-amount row and 2 for the change row.
 */
public enum ChangeType {
	Pay, Odd, SmallChange;

	public int getCode() {
		return ordinal();
	}
}
