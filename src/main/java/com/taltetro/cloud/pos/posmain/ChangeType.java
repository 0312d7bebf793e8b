package com.taltetro.cloud.pos.posmain;

/**
 * Pay flag of a pay flow: paid in, change given, or odd amount written off. Stored as its ordinal.
 */
public enum ChangeType {
	Pay, SmallChange, Odd;

	public int getCode() {
		return ordinal();
	}
}
