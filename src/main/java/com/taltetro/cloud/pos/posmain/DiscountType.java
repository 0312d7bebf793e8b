package com.taltetro.cloud.pos.posmain;

/**
 * 商品折扣类型. Stored in sale flows as its code, which is its ordinal.
 */
public enum DiscountType {
	None, DiscountBill, DiscountOne, ChangePriceOne, PosPresent, PromotionsAutoPresent,
	PromotionsToofer, PromotionsEvenHalfPrice;

	public int getCode() {
		return ordinal();
	}

	public int getValue() {
		return ordinal();
	}

	/** The type stored under code; an unknown code gives None. */
	public static DiscountType fromCode(int code) {
		return code >= 0 && code < values().length ? values()[code] : None;
	}
}
