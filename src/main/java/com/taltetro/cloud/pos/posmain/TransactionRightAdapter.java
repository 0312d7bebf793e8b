/*
 * List adapter that shows the SaleFlow lines of a bill, each with row number, name, item code,
 * original and actual price, quantity and flavour names. Views are inflated once per new row and
 * cached in a RightViewHolder kept as the view's tag. Each call resets visibility as well as text,
 * because a row reused from a type-2 line would otherwise keep its hidden fields.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.rpos.R;

import java.util.List;

public final class TransactionRightAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Raw list; elements must be SaleFlow, since getView casts them at each access.
	 */
	private  List items = null;

	public TransactionRightAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}


	public final int getCount() {
		return items.size();
	}


	public final Object getItem(int position) {
		return items.get(position);
	}


	public final long getItemId(int position) {
		return position;
	}


	public final View getView(int position, View convertView, ViewGroup parent) {
		RightViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RightViewHolder(this);
			//装载布局文件
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_transactionquery_dialog_right, null);
			//获得每一个文本视图，并进行数据适配
			viewHolder.rowNoView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textView_rowNo);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_name);
			viewHolder.itemNoView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_itemNo);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_price);
			viewHolder.discountPriceView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_discountPrice);
			viewHolder.qtyView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_qty);
			viewHolder.flavorView = (TextView) convertView.findViewById(R.id.item_transactionquery_right_textview_flavor);

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (RightViewHolder) convertView.getTag();
		}
		//为视图赋值
		viewHolder.rowNoView.setText(((SaleFlow) items.get(position)).rowNo+"");

		// Type 2 lines get a "[套餐]" prefix and hide their row number and both prices; those texts
		// are still set below but not shown.
		if (((SaleFlow) items.get(position)).type == 2) {
			viewHolder.rowNoView.setVisibility(View.INVISIBLE);
			viewHolder.nameView.setText("[套餐]" + ((SaleFlow) items.get(position)).itemName);
			viewHolder.discountPriceView.setVisibility(View.INVISIBLE);
			viewHolder.priceView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.rowNoView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(((SaleFlow) items.get(position)).itemName);
			viewHolder.discountPriceView.setVisibility(View.VISIBLE);
			viewHolder.priceView.setVisibility(View.VISIBLE);
		}
		viewHolder.itemNoView.setText(((SaleFlow) items.get(position)).itemCode);
		// The original price is shown as stored, using Java's default double text, so 12 shows as
		// 12.0.
		viewHolder.priceView.setText(((SaleFlow) items.get(position)).originalPrice+"");
		// The displayed actual price adds flavorAddAmount to price: price 12.0 with 2.0 of flavour
		// extras shows 14.0.
		viewHolder.discountPriceView.setText((((SaleFlow) items.get(position)).price+((SaleFlow) items.get(position)).flavorAddAmount)+"");
		viewHolder.qtyView.setText(((SaleFlow) items.get(position)).qty+"");

		// 设置口味做法
		if(((SaleFlow) items.get(position)).flavorList!=null){
			StringBuilder tmp = new StringBuilder();
			for (int i = 0; i < ((SaleFlow) items.get(position)).flavorList.size(); i++) {
				tmp.append(((SaleFlow) items.get(position)).flavorList.get(i).name + " ");
			}
			viewHolder.flavorView.setText(tmp.toString());
		} else {
			viewHolder.flavorView.setText("");
		}

		return convertView;
	}
}
