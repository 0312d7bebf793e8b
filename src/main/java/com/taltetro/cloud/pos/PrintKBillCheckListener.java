/*
 * Saves the checkbox state as the IsPrintKBill system parameter, mapping checked to Y and
 * unchecked to N, through the activity's saveSysParm on each change.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

/**
 * 打印厨房小票模块
 */
final class PrintKBillCheckListener implements CompoundButton.OnCheckedChangeListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	PrintKBillCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		String isCheck = isChecked ? "Y" : "N";
        activity.saveSysParm("IsPrintKBill", isCheck);
	}
}
