package com.taltetro.cloud.pos.posmain;

/**
 * 交易方式. Stored in bills and flows as its code, which is its ordinal.
 */
public enum SaleWay {
	SALE, RETURN, GIFT, SAVING, SAVINGRETURN;

	public int getCode() {
		return ordinal();
	}

	public int getValue() {
		return ordinal();
	}

	/** The way stored under code; an unknown code gives SALE. */
	public static SaleWay fromCode(int code) {
		return code >= 0 && code < values().length ? values()[code] : SALE;
	}
}
