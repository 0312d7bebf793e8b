/*
 * Callbacks for the buttons on a sale row. Each receives the row's list position, and the add and
 * remove callbacks also get the sale id and the row's views so they can update the row in place.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

public interface SaleFlowListener {
	void onDecClick(final int saleId, final TextView qtyView, final TextView priceView, final TextView totalView, final int position);
	void onAddClick(final int saleId, final TextView qtyView, final TextView priceView, final TextView totalView, final int position);

	void onDecLongClick(final int saleId, final int position);
	void onAddLongClick(final int saleId, final int position);

	void onDiscountClick(final int position);
}
