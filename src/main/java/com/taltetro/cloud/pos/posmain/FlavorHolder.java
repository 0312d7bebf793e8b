/*
 * Holds one flavor cell's container, name and price views for FlavorAdapter to rebind.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.TextView;

final class FlavorHolder {
	final FlavorAdapter adapter;
	View container;
	TextView priceText;
	TextView nameText;
	
	FlavorHolder(FlavorAdapter adapter) {
		this.adapter = adapter;
	}
}
