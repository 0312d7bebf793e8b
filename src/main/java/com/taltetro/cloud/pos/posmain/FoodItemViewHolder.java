/*
 * Caches the views of one product tile so recycled tiles skip view lookups, and records the label
 * style in use when the tile was inflated.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class FoodItemViewHolder {
	final FoodPicAdapter adapter;
	ImageView imageView;
	View contentView;
	TextView nameView;
	TextView priceView;
	TextView countView;
	int displayMode;
	
    FoodItemViewHolder(FoodPicAdapter adapter) {
    	this.adapter = adapter;
    }
}
