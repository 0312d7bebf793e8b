/*
 * Saves the checkbox state as PrintTotalKBill, Y or N, and shows kitchenAddressLayout only while
 * the box is checked. Each change updates both, so the address fields always follow the saved
 * value.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.CompoundButton;

final class PrintTotalKBillCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingActivity activity;
	
	PrintTotalKBillCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) 
	{
		if (b) {
            activity.saveSysParm("PrintTotalKBill", "Y");
            activity.kitchenAddressLayout.setVisibility(View.VISIBLE);
        } else {
            activity.saveSysParm("PrintTotalKBill", "N");
            activity.kitchenAddressLayout.setVisibility(View.GONE);
        }
	}
}
