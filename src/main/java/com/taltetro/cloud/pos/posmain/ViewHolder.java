/*
 * Holds the cached payway name view for one recycled CustomPaywayAdapter row.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class ViewHolder {

	ViewHolder(CustomPaywayAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	TextView nameView;
	final CustomPaywayAdapter adapter;

}
