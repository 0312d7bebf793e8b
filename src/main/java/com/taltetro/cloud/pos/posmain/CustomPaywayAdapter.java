/*
 * List adapter that shows the name of each CurrencyInfo payment entry. Row views are reused
 * through a ViewHolder stored in each view's tag.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.rpos.R;

import java.util.List;

public final class CustomPaywayAdapter extends BaseAdapter {

	private Context context;

	private List items;

	public CustomPaywayAdapter(Context context, List list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the list asks getView for no rows; getItem and getItemId
		// guard the null list the same way.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int index) {
		return items == null ? null : (CurrencyInfo) items.get(index);
	}

	@Override
	public final long getItemId(int index) {
		return items == null ? 0 : index;
	}

	@Override
	public final View getView(int index, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated without a parent and its name view is cached in the tag. Recycled
		// rows simply read the holder back.
		if (view == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.view_item_morepayment_custompayway, null);
			viewHolder = new ViewHolder(this);
			viewHolder.nameView = (TextView) view.findViewById(R.id.textViewPaywayName);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Every item must be a CurrencyInfo, or this cast throws.
		CurrencyInfo payway = (CurrencyInfo) items.get(index);
		viewHolder.nameView.setText(payway.name);

		return view;
	}
}
