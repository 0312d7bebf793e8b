/*
 * Switches the bill settings sub-pages when a radio button in their group is checked. The soft
 * keyboard is hidden first. Then exactly one of four layouts (print mode, custom header, custom
 * footer, print content) is made visible and the other three are set to GONE.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.RadioGroup;

import com.taltetro.cloud.rpos.R;

/**
 * 打印选项卡模块
 */
final class BillSectionCheckListener implements RadioGroup.OnCheckedChangeListener 
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	BillSectionCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		SettingActivity.hideSoftInput(activity);
		
		// Each case writes all four visibilities, so the result does not depend on which page was
		// showing before. An id outside the four cases leaves every layout as it was.
		switch (checkedId)
		{
		case R.id.rb_setting_bill_print_mode: 
			activity.printModeLayout.setVisibility(View.VISIBLE);
			activity.customHeaderLayout.setVisibility(View.GONE);
			activity.customFooterLayout.setVisibility(View.GONE); 
			activity.printContentLayout.setVisibility(View.GONE);
			break;
			
		case R.id.rb_setting_bill_custom_header: 
			activity.customHeaderLayout.setVisibility(View.VISIBLE);
			activity.printModeLayout.setVisibility(View.GONE);
			activity.customFooterLayout.setVisibility(View.GONE); 
			activity.printContentLayout.setVisibility(View.GONE);
			break;
			
		case R.id.rb_setting_bill_custom_footer:
			activity.customFooterLayout.setVisibility(View.VISIBLE);
			activity.customHeaderLayout.setVisibility(View.GONE);
			activity.printModeLayout.setVisibility(View.GONE);
			activity.printContentLayout.setVisibility(View.GONE); 
			break;
			
		case R.id.rb_setting_bill_print_content: 
			activity.printContentLayout.setVisibility(View.VISIBLE);
			activity.customHeaderLayout.setVisibility(View.GONE);
			activity.customFooterLayout.setVisibility(View.GONE); 
			activity.printModeLayout.setVisibility(View.GONE);
			break;
		}
	}
}
