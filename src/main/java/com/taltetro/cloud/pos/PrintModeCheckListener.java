/*
 * Records which print mode radio button is checked by saving a mode code through
 * SettingActivity.saveIsPosin. Every change first resets the isbf and iszsrt flags and
 * ApplicationExt.posinFlag to 0, so only the selected case can turn one of them back on.
 */
package com.taltetro.cloud.pos;

import android.widget.RadioGroup;

import com.taltetro.cloud.pos.print.UsbPrinter;
import com.taltetro.cloud.rpos.R;

/**
 * 打印模式选择回调模块
 */
final class PrintModeCheckListener implements RadioGroup.OnCheckedChangeListener
{
	/** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	PrintModeCheckListener(SettingActivity act)
	{
		activity = act;
	}
	
	/**
	 * 选择回调
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) 
	{
	    // Because of this reset, moving from BF or ZSRT to another mode clears their flag. An
	    // unknown id leaves all three reset and saves no code.
	    activity.saveSysParm("isbf", "0");
	    activity.saveSysParm("iszsrt", "0");
	    ApplicationExt.posinFlag = 0;

		switch (checkId)
		{
		case R.id.rbTB: /*TB*/
			SettingActivity.saveIsPosin(activity, "0");
	        break;
	        
		case R.id.rbPosin: /*POSIN*/
			SettingActivity.saveIsPosin(activity, "1");
			break;
			
		case R.id.rbHS: /*HS*/
			SettingActivity.saveIsPosin(activity, "2");
		    // HS mode also fixes the printer baud rate at 9600, both as a saved parameter and in
		    // the activity field.
		    activity.saveSysParm("PrinterBaudrate", "9600");
			activity.printerBaudrate = "9600"; 
			break;	
			
		case R.id.rbST: /*ST*/
			SettingActivity.saveIsPosin(activity, "3");
			break;
	        
		case R.id.rbJB:
			SettingActivity.saveIsPosin(activity, "4");
			// JB mode constructs a UsbPrinter with these two numbers and sets posinFlag to 1. The
			// new object is not stored anywhere.
			new UsbPrinter(activity, 1280, 26728);
			ApplicationExt.posinFlag = 1;
			break;
		
		case R.id.rbKY: /*KY*/
			SettingActivity.saveIsPosin(activity, "7");
			break;
		
		case R.id.rbBF: /*BF*/
			SettingActivity.saveIsPosin(activity, "8");
			activity.saveSysParm("isbf", "1");
			break;
	        
		case R.id.rbJieBao_TAQ: /*JieBao-TAQ*/
			SettingActivity.saveIsPosin(activity, "6");
			break;
	    
		case R.id.rbJieBao_TA: /*JieBao-TA*/
			SettingActivity.saveIsPosin(activity, "66");
			break;
			
		case R.id.rbZSRT: /*ZSRT*/
			SettingActivity.saveIsPosin(activity, "123");
		    activity.saveSysParm("iszsrt", "1");
			break;
			
		case R.id.rbTDA1://*******TDA1:
			SettingActivity.saveIsPosin(activity, "1565902");
			break;
			
        case R.id.rbJiuLeiP800:/*******JiuLeiP800:*/
			SettingActivity.saveIsPosin(activity, "1565903");
			break;	
		}
	}
}
