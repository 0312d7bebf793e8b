/*
 * Forwards a tap on the back control to the host settings activity's onBackPressed, dropping any
 * tap that ClickGuard.isFastClick reports as too quick a repeat.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

/**
 * 按钮模块
 */
final class BackClickListener implements android.view.View.OnClickListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数(提供)
	 * 
	 * @param act - 宿主活动
	 */
	BackClickListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 处理点击事件(返回)
	 */
	@Override
	public void onClick(View v) 
	{
		if (ClickGuard.isFastClick()) return;
		
		activity.onBackPressed();
	}
}
