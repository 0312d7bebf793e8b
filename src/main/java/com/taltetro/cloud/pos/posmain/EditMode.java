package com.taltetro.cloud.pos.posmain;

/**
 * How a bill changed, sent to the other terminals as OperType (its ordinal).
 */
public enum EditMode {
	ADD, DELETE, UPDATE;

	public int getCode() {
		return ordinal();
	}

	public int getValue() {
		return ordinal();
	}
}
