/*
 * Checks that stored enum codes map back to their constants, and that PosRight codes are separate
 * mask bits.
 */
package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Enums stored as codes come back as the same constant; rights are distinct mask bits. */
public class StoredEnumsTest {

	@Test
	public void storedCodesRoundTrip() {
		for (SaleWay v : SaleWay.values()) assertEquals(v, SaleWay.fromCode(v.getCode()));
		for (DiscountType v : DiscountType.values()) assertEquals(v, DiscountType.fromCode(v.getCode()));
		for (OrderType v : OrderType.values()) assertEquals(v, OrderType.fromCode(v.getCode()));
		// ChangeType is checked against its ordinal instead, so its code must equal its position.
		for (ChangeType v : ChangeType.values()) assertEquals(v.ordinal(), v.getCode());
	}

	@Test
	public void rightsAreDistinctBits() {
		int all = 0;
		for (PosRight r : PosRight.values()) {
			assertEquals(0, all & r.getCode());
			all |= r.getCode();
		}
		assertEquals(0, PosRight.NONE.getCode());
		// NONE is 0, so the other n-1 rights must fill bits 0 to n-2 exactly: with 4 constants,
		// all is 7.
		assertEquals((1 << (PosRight.values().length - 1)) - 1, all);
	}
}
