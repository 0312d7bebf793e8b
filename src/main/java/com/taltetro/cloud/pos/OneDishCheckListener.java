/*
 * Writes the checkbox state to the oneDish system parameter as Y or N directly through
 * PosDatabase. A failed save is only printed, and the checkbox keeps its new state.
 */
package com.taltetro.cloud.pos;

import android.widget.CompoundButton;

import com.taltetro.cloud.pos.model.PosDatabase;

final class OneDishCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final SettingActivity activity;
	
	OneDishCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		try 
		{
			if(isChecked)
			{
				PosDatabase.saveSysParm("oneDish","Y");
			}
			else
			{
				PosDatabase.saveSysParm("oneDish","N");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
