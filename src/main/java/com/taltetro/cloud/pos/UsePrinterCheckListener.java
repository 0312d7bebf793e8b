/*
 * Reacts to the use-printer switch by enabling or disabling the printer controls, resetting
 * printerType to 0, selecting spinner position 11, hiding the address views and saving UsePrinter
 * as 0. Turning the switch off also unchecks kitchenPrintSwitch.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.CompoundButton;

/**
 *使用打印机点击回调
 */
final class UsePrinterCheckListener implements CompoundButton.OnCheckedChangeListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	UsePrinterCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		activity.setControlsEnabled(isChecked);
		SettingActivity.printerType = 0;
		activity.printTypeSpinner.setSelection(11, true);
		activity.address3Layout.setVisibility(View.GONE);
		activity.addressContentText.setVisibility(View.GONE);
		activity.saveSysParm("UsePrinter",SettingActivity.printerType + "");
		if(!isChecked) activity.kitchenPrintSwitch.setChecked(false);
	}
}
