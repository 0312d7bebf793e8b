/*
 * Caches one bill-title row's TextViews so BillTitleAdapter can rebind a recycled row without
 * looking its views up again.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class BillTitleHolder {
	final BillTitleAdapter adapter;
	TextView orderNoText;
	TextView tableNumText;
	TextView typeText;
	TextView dayText;
	TextView secondText;
	TextView durationText;

	BillTitleHolder(BillTitleAdapter adapter) {
		this.adapter = adapter;	
	}
}
