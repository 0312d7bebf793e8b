/*
 * Saves network printer settings as they are typed. After each edit of the watched field, text
 * from etPrinterCodeAddress3 is saved as PrinterIp and text from etPrinterCodePort3 as
 * PrinterPort.
 */
package com.taltetro.cloud.pos;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.taltetro.cloud.rpos.R;

/**
 * 点击IP地址/端口回调模块
 */
final class PrinterAddressWatcher implements TextWatcher
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/** 当前编辑对象 */
	private final EditText editText;
	
	/**
	 * 构造函数(提供)
	 * 
	 * @param act - 宿主活动
	 * @param edt - 当前编辑对象(IP地址/端口)
	 */
	PrinterAddressWatcher(SettingActivity act, EditText edt)
	{
		activity = act;
		editText = edt;
	}
	
	/**
	 * 编辑改变后事件回调
	 */
	@Override
	public void afterTextChanged(Editable s) 
	{
		/*更新IP/端口配置*/
		if (editText.getId() == R.id.etPrinterCodeAddress3)
		{
		    // The whole current text is saved after every change, so partial input such as a
		    // half-typed address is stored too. Fields with any other id save nothing.
		    activity.saveSysParm("PrinterIp", s.toString());
		}
		else if (editText.getId() == R.id.etPrinterCodePort3)
		{
		    activity.saveSysParm("PrinterPort", s.toString());
		}
	}

	/**
	 * 编辑改变前事件回调(不响应)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	}

	/**
	 * 编辑改变事件回调(不响应)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}
}
