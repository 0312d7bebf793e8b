/*
 * Keeps the morePrint system parameter and the visibility of moreLayout in step with the checkbox:
 * Y shows the layout and N hides it.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.CompoundButton;

import com.taltetro.cloud.pos.model.PosDatabase;

final class MorePrintCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingActivity activity;
	
	MorePrintCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// The save runs before the visibility change, so if saveSysParm throws, the layout keeps
		// its old visibility and the error is only printed.
		try 
		{
			if(isChecked)
			{
				PosDatabase.saveSysParm("morePrint","Y");
				activity.moreLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				PosDatabase.saveSysParm("morePrint","N");
				activity.moreLayout.setVisibility(View.GONE);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
