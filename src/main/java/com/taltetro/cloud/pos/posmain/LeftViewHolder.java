/*
 * Holds the four views of one left-list row, so TransactionLeftAdapter can refill a recycled row
 * without looking each view up again.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.ImageView;
import android.widget.TextView;

final class LeftViewHolder {
	final TransactionLeftAdapter adapter;
	// 序号
	TextView rowNoView = null;
	// 小票号
	TextView billNoView = null;
	// 操作时间
	TextView operDateView = null;
	// 退货标志
	ImageView refundImage = null;

	LeftViewHolder(TransactionLeftAdapter transactionLeftAdapter) {
		this.adapter = transactionLeftAdapter;
	}
}
