/*
 * Shows CartItem flavors in a grid. Each cell has a name and a price, plus a pressed-style
 * background when the item's selected flag is set. A cell is inflated once, with its child views
 * cached in a FlavorHolder tag, and the adapter only reads the list.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.rpos.R;

import java.util.List;

public final class FlavorAdapter extends BaseAdapter {
	private Context context;
	private List flavors;
	
	public FlavorAdapter(Context context, List flavors) {
		this.context = context;
		this.flavors = flavors;
	}
	
	@Override
	public final int getCount() {
		return flavors == null ? 0 : flavors.size();
	}

	@Override
	public final Object getItem(int position) {
		return flavors == null ? null : (CartItem)flavors.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return flavors == null ? 0 : position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final FlavorHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_adapter_flavors, null);
			holder = new FlavorHolder(this);
			
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
			holder.priceText = (TextView)convertView.findViewById(R.id.tv_price);
			holder.container = convertView.findViewById(R.id.ll);
			
			// Minimum height is set only when a cell is inflated, as a sixth of the parent's
			// current height: a 600 px parent gives 100. Recycled cells keep that value, and a
			// parent not yet laid out gives 0.
			if (parent != null) {
				convertView.setMinimumHeight(parent.getHeight() / 6);
			}
			
			convertView.setTag(holder);
		}
		else {
			holder = (FlavorHolder)convertView.getTag();
		}
		
		final CartItem item = (CartItem)flavors.get(position);
		holder.nameText.setText(item.name);
		holder.priceText.setText(" " + item.price);
		// Both branches set the background, so a recycled cell never keeps another item's selected
		// look.
		if (item.selected) {
			holder.container.setBackgroundResource(R.drawable.btn_flavors_press_bg);
		}
		else {
			holder.container.setBackgroundResource(R.drawable.btn_pos_buton_bg);
		}
		
		return convertView;
	}
}
