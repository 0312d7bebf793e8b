package com.taltetro.cloud.pos.posmain;

/**
 * Operator rights. getCode() is the right's bit in the operator's PosGrant mask (NONE has none).
 */
public enum PosRight {
	NONE, SettleAccounts, ChangePrice, DiscountOne, DeleteBill, Refund, PrintBillAgain,
	MemberRegister, recharge, SetItemExceptSaleQty, LoginToWeb, DiscountBill;

	public int getCode() {
		return this == NONE ? 0 : 1 << (ordinal() - 1);
	}
}
