/*
 * Base adapter that inflates a fixed row layout and leaves view setup and binding to subclasses.
 * getView calls createViews once per newly inflated row, and it stores child views in a
 * SparseArray that becomes the row's tag. bindData then runs on every bind with that same array.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public abstract class SparseHolderAdapter extends BaseAdapter {
	protected Context context;
	private int layoutResId;
	protected ArrayList items;
	
	public SparseHolderAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		// Every subclass uses this one row layout, and the constructor offers no way to choose
		// another.
		this.layoutResId = R.layout.adapter_dialog_posmain_return_by_bill_no;
	}

	/**
	 * 组织数据，并显示视图
	 * 
	 * @param sparseArray
	 *            抽象出的数据结构
	 */
	protected abstract void bindData(SparseArray sparseArray, int position);

	/**
	 * 初始化视图
	 * 
	 * @param sparseArray
	 *            抽象出的数据结构
	 */
	protected abstract void createViews(SparseArray sparseArray, int position, View view);

	@Override
	public int getCount() {
		// items is not null-checked here, so it must be set before the list asks for rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SparseArray sparseArray = null;
		if (convertView == null) {
			sparseArray = new SparseArray();
			convertView = LayoutInflater.from(this.context).inflate(layoutResId, null);
			createViews(sparseArray, position, convertView);
			convertView.setTag(sparseArray);
		} else {
			sparseArray = (SparseArray) convertView.getTag();
		}
		// 在这里绑定数据
		bindData(sparseArray, position);
		return convertView;
	}

}
