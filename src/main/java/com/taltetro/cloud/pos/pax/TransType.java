package com.taltetro.cloud.pos.pax;

public enum TransType {
	TRANS_TOP,

	/**
	 * 查询
	 */
	TRANS_QUE, /* query */

	/**
	 * 消费
	 */
	TRANS_SALE, /* sale */

	/**
	 * 冲正
	 */
	TRANS_SALE_REV, /* sale reversal */
	/**
	 * 撤销
	 */
	TRANS_SALE_VOID, /* sale void */
	/**
	 * 撤销
	 */
	TRANS_SALE_VOID_REV, /* sale void reversal */

	/**
	 * 冲正
	 */
	TRANS_AUTHCM_REV, /* auth complete reversal */
	/**
	 * 提示
	 */
	TRANS_AUTHCMNOTICE,
	/**
	 * 撤销
	 */
	TRANS_AUTHCM_VOID, /* auth complete void */
	/**
	 * 撤销冲正
	 */
	TRANS_AUTHCM_VOID_REV,
	/**
	 * 退款
	 */
	TRANS_REFUND, /* refund */
}
