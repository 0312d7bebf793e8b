/*
 * List adapter that shows each ShiftSummary in the given list as a grid cell with its tag and its
 * price formatted as money. A cell is inflated only when no recycled view is passed in, and its
 * two text views are cached in a SpecViewHolder stored as the view's tag. Reused cells then have
 * both texts overwritten for the new position.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.ShiftSummary;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class SpecAdapter extends BaseAdapter {
	private PosMainActivity activity = null;
	/**
	 * Raw list; every element must be a ShiftSummary, since getView casts it without checking.
	 */
	private ArrayList items = null;
	public SpecAdapter(PosMainActivity activity, ArrayList arrayList) {
		this.activity = activity;
		this.items = arrayList;
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ShiftSummary fp = (ShiftSummary) items.get(position);
		SpecViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.posmain_grid_item_spec, null);
			holder = new SpecViewHolder(this);
			holder.nameView = ((TextView) convertView.findViewById(R.id.tv_dialog_spec_name));
			holder.priceView = ((TextView) convertView.findViewById(R.id.tv_dialog_spec_price));
			convertView.setTag(holder);
		} else {
			holder = (SpecViewHolder) (convertView.getTag());
		}
		holder.nameView.setText(fp.tag);
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.applyPattern("#,##0.00");
		// Price is shown with grouping and two decimals after a yuan sign: 1234.5 becomes
		// ￥1,234.50.
		String price = "￥" + decimalFormat.format(Double.valueOf(fp.price));
		holder.priceView.setText(price);

		return convertView;
	}

}
