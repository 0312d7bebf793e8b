/*
 * List adapter that shows a list of BillInfo records as numbered rows with bill number, operation
 * date and a return marker. getView inflates a row only when no recycled view is given, caches its
 * views in a LeftViewHolder stored as the row's tag, and refills every field on each call, so
 * reused rows never keep values from an earlier position.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.rpos.R;

import java.util.List;

public final class TransactionLeftAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Raw list read by position; elements must be BillInfo for the casts in getView to succeed.
	 */
	private List items = null;
	
	public TransactionLeftAdapter(Context context, List items) {
		/*
		 * 构造方法，完成相关的初始化
		 */
		this.context = context;
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		/*
		 * 返回数据项数目
		 */
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int position) {
		/*
		 * 返回一个数据项
		 */
		return this.items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		/*
		 * 返回数据项的ID
		 */
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		/*
		 * 关键方法，负责产生列表项
		 */
		LeftViewHolder viewHolder = null;

		if (convertView == null) {
			// 装载布局文件
			viewHolder = new LeftViewHolder(this);
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_transactionquery_dialog_left, null);

			// 获取每一个文本视图，并进行数据适配
			viewHolder.rowNoView = (TextView) convertView.findViewById(R.id.item_transactionquery_left_textView_rowNo);
			viewHolder.billNoView = (TextView) convertView.findViewById(R.id.item_transactionquery_left_textView_billNo);
			viewHolder.refundImage = (ImageView) convertView.findViewById(R.id.item_transactionquery_left_imageView_refund);
			viewHolder.operDateView = (TextView) convertView.findViewById(R.id.item_transactionquery_left_textView_OperDate);
			
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (LeftViewHolder) convertView.getTag();
		}
		
		// 为各项赋值
		viewHolder.rowNoView.setText((position + 1) + "");
		viewHolder.billNoView.setText(((BillInfo) this.items.get(position)).billNo);
		// The return image shows only when saleStatus is 1 and is otherwise GONE, so it takes no
		// space in the row.
		viewHolder.refundImage.setVisibility(((BillInfo) this.items.get(position)).saleStatus == 1 ? View.VISIBLE : View.GONE);
		viewHolder.operDateView.setText(((BillInfo) this.items.get(position)).operDate);
		
		return convertView;
	}
}
