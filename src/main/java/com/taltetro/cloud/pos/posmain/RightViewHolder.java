/*
 * Caches the seven views of one sale-line row so TransactionRightAdapter can refill recycled rows
 * without repeating findViewById.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class RightViewHolder {
	final TransactionRightAdapter adapter;
	TextView rowNoView = null;
	TextView nameView = null;
	TextView itemNoView = null;
	TextView priceView = null;
	TextView discountPriceView = null;
	TextView qtyView = null;
	TextView flavorView = null;

	RightViewHolder(TransactionRightAdapter transactionRightAdapter) {
		this.adapter = transactionRightAdapter;
	}
}
