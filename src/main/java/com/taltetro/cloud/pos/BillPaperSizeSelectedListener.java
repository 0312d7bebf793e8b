/*
 * Reacts to a choice in the bill paper spinner. Position 0 sets a 32-character line width and
 * position 1 a 48-character one; each saves its own CharsWith and xp_prt_op system parameters and
 * sets the price, quantity and total checkboxes. The chosen paper's string array is then stored as
 * the bill format, the width is saved again, the preview text is rebuilt, and the quantity views
 * are reloaded.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

/**
 * 打印纸选择回调模块
 */
final class BillPaperSizeSelectedListener implements AdapterView.OnItemSelectedListener 
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数(提供)
	 * 
	 * @param act - 宿主活动
	 */
	BillPaperSizeSelectedListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调(提供)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Stays null for any position other than 0 or 1, so the format save, width save and
		// preview are skipped and only loadQuantityViews runs.
		String[] paperSizes = null;
		switch(position)
		{
		case 0:
			SettingActivity.charsWidth = 32;
			paperSizes = activity.getResources().getStringArray(R.array.BillPaperSmall);
			try 
			{
				// If a save throws, the checkbox updates after it are skipped, but charsWidth has
				// already changed.
				PosDatabase.saveSysParm("CharsWith", "32");
				PosDatabase.saveSysParm("xp_prt_op", "1101111000");
				activity.salePriceCheck.setChecked(false);
				activity.qtyCheck.setChecked(true);
				activity.totalCheck.setChecked(true);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			break;
		
		case 1:
			SettingActivity.charsWidth = 48;
			paperSizes = activity.getResources().getStringArray(R.array.BillPaperMedium);
			try
			{
				PosDatabase.saveSysParm("CharsWith", "48");
				PosDatabase.saveSysParm("xp_prt_op", "1111111000");			
				activity.salePriceCheck.setChecked(true);
				activity.qtyCheck.setChecked(true);
				activity.totalCheck.setChecked(true);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			break;
		}
		
		/*更新选择项目*/
		if (null != paperSizes)
		{
			SettingActivity.saveBillFormat(paperSizes);	
			try 
			{
				PosDatabase.saveSysParm("CharsWith", SettingActivity.charsWidth + "");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			String text = activity.buildPreviewText(); 
		    activity.previewContentText.setText(text);
		}
		activity.loadQuantityViews();
	}

	/**
	 * 未选中回调(来自父类)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
	}
}
