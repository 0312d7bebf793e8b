/*
 * Validates a typed return quantity for one row of the item-return list. After each edit, the text
 * is parsed into that row's SaleFlow, and an inline error is shown while the value exceeds what
 * can still be returned.
 */
package com.taltetro.cloud.pos.posmain;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

final class AmountTextWatcher implements TextWatcher {
	AmountTextWatcher(ItemReturnAdapter adapter, SaleFlow flow, TextView view,
			int position) {
		super();
		this.owner = adapter;
		this.flow = flow;
		this.view = view;
		this.position = position;
	}

	private final TextView view;
	private final SaleFlow flow;
	private final int position;
	final ItemReturnAdapter owner;

	@Override
	public void afterTextChanged(Editable editable) {
		// The parsed value is stored even when it is too large, so code that reads
		// currentReturnQty must check it again.
		flow.currentReturnQty = CommonUtils.parseDoubleSafe(editable.toString());
		// The returnable amount is qty minus returnQty. For example, qty 5 with returnQty 2 leaves
		// 3, so typing 4 flags the field. The message shows the row as a 1-based number.
		if (flow.currentReturnQty > flow.qty- flow.returnQty) {
			view.setError(this.owner.context.getString(R.string.BillRetrunMessage005, position + 1, flow.itemName));
			view.requestFocus();
		} else {
			view.setError(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
