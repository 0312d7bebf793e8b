/*
 * When the product spinner changes, records the chosen index on the ActivationDialog and refills
 * its info spinner. A product whose value is "0" gets the retail industry list; any other value
 * gets the restaurant list.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class PrinterAdapterSelectedListener implements AdapterView.OnItemSelectedListener
{
	/** 宿主活动 */
	final ActivationDialog activity;
	
	/**
	 * 构造函数
	 * @param act - 宿主活动
	 */
	PrinterAdapterSelectedListener(ActivationDialog act)
	{
		activity = act;
	}
	
	/**
	 * 点击回调
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
		int position, long id) 
	{					
		activity.productIndex = position;
		if (activity.productItems.get(position).value.equals("0"))
		{
			activity.accountHolder = activity.retailIndustries; 
		}
		else
		{
			activity.accountHolder = activity.restaurantIndustries;
		}
		// A new ArrayAdapter is built on every selection and replaces the info spinner's previous
		// adapter.
		activity.retailAdapter = new ArrayAdapter<String>(activity.context, 
			android.R.layout.simple_spinner_item, activity.accountHolder);
		activity.retailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activity.infoSpinner.setAdapter(activity.retailAdapter);
	}

	/**
	 * 未选中回调(不响应)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
}
