/*
 * Switches the main settings pages when a tab radio button is checked. It hides the soft keyboard,
 * copies the checked button's text into the activity title, then makes one of six page views
 * visible and sets the other five to GONE. The six pages are layout, kitchen printer, display,
 * bill format, local service and about.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

/**
 * 系统设置页签選擇监听模块
 */
final class SettingsTabCheckListener implements RadioGroup.OnCheckedChangeListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数(提供)
	 * 
	 * @param act - 宿主活动
	 */
	SettingsTabCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调(必须)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) 
	{
		/*隐藏软键盘*/
		SettingActivity.hideSoftInput(activity);
		
		/*更新标题*/
		CharSequence title = ((TextView)group.findViewById(checkId)).getText();
        // The title is the checked tab's own label, found inside the group by checkId and cast to
        // TextView, so every tab button must be a TextView such as a RadioButton.
        activity.titleText.setText(title);
        
        /*按选中项显示相应界面*/
 		switch(checkId)
		{
        	// Each case writes all six visibilities, so the result never depends on the page shown
        	// before. An id without a case still changes the title but leaves the pages as they
        	// were. A new page view needs a GONE line in every existing case as well as a case of
        	// its own.
        	case R.id.rblayout:/***************布局界面******************/
        		activity.layoutSettingView.setVisibility(View.VISIBLE);
        		activity.kitchenSettingView.setVisibility(View.GONE);
        		activity.displaySettingView.setVisibility(View.GONE);
        		activity.billFormatView.setVisibility(View.GONE);
        		activity.localServiceView.setVisibility(View.GONE);
        		activity.aboutSettingView.setVisibility(View.GONE);/*关于*/
        		break;
        	case R.id.rbKitchenSetting:/***************厨房打印机界面******************/
        		activity.kitchenSettingView.setVisibility(View.VISIBLE);
         		activity.layoutSettingView.setVisibility(View.GONE);
         		activity.displaySettingView.setVisibility(View.GONE);
				activity.billFormatView.setVisibility(View.GONE);
				activity.localServiceView.setVisibility(View.GONE);
				activity.aboutSettingView.setVisibility(View.GONE);/*关于*/
        		break;
        	case R.id.rbDisplay:/***************显示界面******************/
        		activity.displaySettingView.setVisibility(View.VISIBLE);
         		activity.layoutSettingView.setVisibility(View.GONE);
         		activity.kitchenSettingView.setVisibility(View.GONE);
				activity.billFormatView.setVisibility(View.GONE);
				activity.localServiceView.setVisibility(View.GONE);/*本機服務*/
				activity.aboutSettingView.setVisibility(View.GONE);/*关于*/
        		break;
        	case R.id.rbbillFormat3:/***************打印选项界面******************/
        		activity.billFormatView.setVisibility(View.VISIBLE);
        		activity.displaySettingView.setVisibility(View.GONE);/*显示界面*/
         		activity.layoutSettingView.setVisibility(View.GONE);
         		activity.kitchenSettingView.setVisibility(View.GONE);
         		activity.localServiceView.setVisibility(View.GONE);/*本機服務*/
         		activity.aboutSettingView.setVisibility(View.GONE);/*关于*/
        		break;
        	// These cases list the hidden views first, but the order of the calls does not change
        	// the final visibilities.
        	case R.id.rbLocalService:/***************本機服務******************/
        		activity.displaySettingView.setVisibility(View.GONE);/*显示界面*/
         		activity.layoutSettingView.setVisibility(View.GONE);
         		activity.kitchenSettingView.setVisibility(View.GONE);
        		activity.billFormatView.setVisibility(View.GONE);/*打印选项*/
        		activity.localServiceView.setVisibility(View.VISIBLE);
        		activity.aboutSettingView.setVisibility(View.GONE);/*关于*/
        		break;
        	case R.id.rbAbout://*******************关于******************/
        		activity.displaySettingView.setVisibility(View.GONE);/*显示界面*/
         		activity.layoutSettingView.setVisibility(View.GONE);
         		activity.kitchenSettingView.setVisibility(View.GONE);
        		activity.billFormatView.setVisibility(View.GONE);/*打印选项*/
        		activity.localServiceView.setVisibility(View.GONE);/*本機服務*/
        		activity.aboutSettingView.setVisibility(View.VISIBLE);/*关于*/
        		break;
		}
	}
}
