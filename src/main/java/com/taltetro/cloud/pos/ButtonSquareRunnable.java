/*
 * Makes a button square by copying its layout-params height into the width and reapplying the
 * params. If the height is a special constant such as WRAP_CONTENT or MATCH_PARENT, that same
 * constant is copied into the width.
 */
package com.taltetro.cloud.pos;

import android.view.ViewGroup;
import android.widget.Button;

/**
 * 界面按钮模块
 */
final class ButtonSquareRunnable implements Runnable
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/** 按钮 */
	private final Button button;
	
	/**
	 * 构造函数(提供)
	 * 
	 * @param act - 宿主活动
	 * @param btn - 按钮
	 */
	ButtonSquareRunnable(SettingActivity act, Button btn)
	{
		activity = act;
		button = btn;
	}
	
	/**
	 * 按钮宽度设为与高度相同
	 */
	@Override
	public void run() 
	{
		ViewGroup.LayoutParams linearParams = button.getLayoutParams();
		linearParams.width = linearParams.height;
		button.setLayoutParams(linearParams);
	}		
}
