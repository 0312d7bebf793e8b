/*
 * Caches the name and price views of one SpecAdapter grid cell.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class SpecViewHolder {
	final SpecAdapter adapter;
	TextView nameView;
	TextView priceView;

	SpecViewHolder(SpecAdapter specAdapter) {
		this.adapter = specAdapter;
	}
	
}
