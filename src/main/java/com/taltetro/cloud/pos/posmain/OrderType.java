package com.taltetro.cloud.pos.posmain;

/**
 * 订单类型: fast food or table service. Stored in bills as its code, which is its ordinal.
 */
public enum OrderType {
	FASTFOOD, TABLE;

	public int getCode() {
		return ordinal();
	}

	public int getValue() {
		return ordinal();
	}

	/** The type stored under code; an unknown code gives FASTFOOD. */
	public static OrderType fromCode(int code) {
		return code >= 0 && code < values().length ? values()[code] : FASTFOOD;
	}
}
