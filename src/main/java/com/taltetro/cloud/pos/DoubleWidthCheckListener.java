/*
 * Stores the checkbox state as the system parameter PrintHeadDblWidth, Y when checked and N when
 * not, through the activity's saveSysParm on every change.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

/**
 * 双幅小票模块
 */
final class DoubleWidthCheckListener implements CompoundButton.OnCheckedChangeListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	DoubleWidthCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
        activity.saveSysParm("PrintHeadDblWidth", isChecked ? "Y" : "N");
	}
}
