/*
 * Lists open bills as rows showing a one-based index, a table number, an order-type label, and
 * begin day, begin time and duration texts. The data comes as parallel lists read at the same
 * position. billNos sets the row count, and orderNos, beginDays, beginSeconds and durations must
 * each hold at least that many entries. selectedPosition picks the one row drawn highlighted.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class BillTitleAdapter extends BaseAdapter {
	private Context context;
	private ArrayList billNos;
	public ArrayList orderNos;
	private ArrayList spareList;
	private ArrayList beginDays;
	private ArrayList beginSeconds;
	private ArrayList durations;
	/**
	 * -1 highlights no row. A new value shows once the rows are rebound.
	 */
	public int selectedPosition = -1;
	
	public BillTitleAdapter(Context context, ArrayList billNos, ArrayList orderNos, ArrayList spareList, ArrayList beginDays, ArrayList beginSeconds, ArrayList durations) {
		this.context = context;
		this.billNos = billNos;
		this.orderNos = orderNos;
		this.spareList =spareList;
		this.beginDays = beginDays;
		this.beginSeconds = beginSeconds;
		this.durations = durations;
	}
	
	@Override
	public final int getCount() {
		return billNos == null ? 0 : billNos.size();
	}

	@Override
	public final Object getItem(int position) {
		return billNos == null ? null : (String) billNos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return billNos == null ? 0 : position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final BillTitleHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_adapter_bill_title_items, null);
			holder = new BillTitleHolder(this);
			
			Log.d("FetchBillTitleItemsAdpter", "getView " + position);
			holder.orderNoText = (TextView)convertView.findViewById(R.id.fetchBillNoOrder);

			holder.dayText = (TextView)convertView.findViewById(R.id.tvBeginTimeDay);
			holder.secondText = (TextView)convertView.findViewById(R.id.tvBeginTimeSec);
			holder.durationText = (TextView)convertView.findViewById(R.id.tvDuration);
			holder.tableNumText = (TextView)convertView.findViewById(R.id.tvTableNum);
			holder.typeText = (TextView)convertView.findViewById(R.id.tvType);
			convertView.setTag(holder);
		}
		else {
			holder = (BillTitleHolder)convertView.getTag();
		}
		
		// The background is set on every bind, not only at inflate time, because a recycled view
		// may carry another row's highlight.
		if (selectedPosition == position) {
			convertView.setBackgroundResource(R.color.hang_title_color);
		}
		else {
			convertView.setBackgroundResource(R.color.transparent);
		}

		holder.orderNoText.setText(String.valueOf(position + 1));
		String orderInfo = (String)orderNos.get(position);
		String tableNo = "";
		// An order entry of exactly 13 characters leaves the table column blank. Any other length
		// is shown as the table number itself.
		if(orderInfo.length() != 13){
			tableNo = orderInfo;
		}
		String billNoStr = (String)billNos.get(position);
		// Bill numbers starting with "MB" get the mobileorder label, and all others get resorder.
		if(billNoStr.startsWith("MB")){
			holder.typeText.setText(context.getResources().getString(R.string.mobileorder));
		}else{
			holder.typeText.setText(context.getResources().getString(R.string.resorder));
		}
		holder.tableNumText.setText(tableNo);

		// These lists must hold CharSequence values, since they are cast directly.
		holder.dayText.setText((CharSequence)beginDays.get(position));
		holder.secondText.setText((CharSequence)beginSeconds.get(position));
		holder.durationText.setText((CharSequence)durations.get(position));
		
		return convertView;
	}
}
