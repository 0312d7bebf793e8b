/*
 * On click, opens the renew page through SettingActivity.openRenewPage. It passes the result of
 * CommonUtils.checkGrant, called with the app context's screenWidth and the LoginToWeb right code.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.posmain.PosRight;
import com.taltetro.cloud.pos.util.CommonUtils;

/**
 * 回到客户登录网页的按钮事件监听模块
 */
final class LoginWebClickListener implements View.OnClickListener 
{
    /** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数)
	 * 
	 * @param act - 宿主活动
	 */
	LoginWebClickListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 登录到网页(提供), 点击相应时回调(必须)
	 */
	@Override
	public void onClick(View v) 
	{
        SettingActivity.openRenewPage(activity, CommonUtils.checkGrant(activity.appContext.screenWidth, PosRight.LoginToWeb.getCode()));
	}
}
