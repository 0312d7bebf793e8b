/*
 * Applies the printer type chosen in the spinner. The position sets the static
 * SettingActivity.printerType, and for some positions also serialPortIndex and the baud rate. It
 * then shows either the address layout or a help message, and each listed position saves
 * UsePrinterForJieBao. After the switch, the Bluetooth controls are toggled against the print
 * action button, and printerType is saved as UsePrinter.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

/**
 * 打印机类型选择回调模块
 */
final class PrinterTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
    /** 宿主活动 */
	final SettingActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param act - 宿主活动
	 */
	PrinterTypeSelectedListener(SettingActivity act)
	{
		activity = act;
	}
	
	/** 
	 * 当用户选择某一项的回调函数。arg2，arg3从0开始
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// Reset on every selection, so position 2 is the only one that sets isKoolpos back to 1.
		activity.saveSysParm("isKoolpos", "0");
		/*按所选项设置打印机类型、串口及波特率*/
		switch(arg2)
		{
		// Positions 0, 4, 5, 6 and 7 all use printerType 3 and differ in serialPortIndex (4, 1, 2,
		// 3, 4), baud rate and message. Positions 0 and 7 set the same fields and differ only in
		// the message text.
		case 0:
			SettingActivity.printerType = 3;
			activity.serialPortIndex = 4;
			activity.printerBaudrate = "115200";
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message1));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 1:
			SettingActivity.printerType = 7;
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message8));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 2:
			SettingActivity.printerType = 6;
			activity.saveSysParm("isKoolpos", "1");
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message7));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 3:/*WIFI/网络*/
			// Position 3 shows address3Layout and hides the message. Position 12 is the only other
			// case that shows this layout.
			SettingActivity.printerType = 1;
			activity.address3Layout.setVisibility(View.VISIBLE);
			activity.addressContentText.setVisibility(View.GONE);
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 4:
			SettingActivity.printerType = 3;
			activity.serialPortIndex = 1;
			activity.printerBaudrate = "115200";
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message2));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 5:
			SettingActivity.printerType = 3;
			activity.serialPortIndex = 2;
			// Position 5 sets the 9600 baud rate only in the activity field. Position 6 also saves
			// it as PrinterBaudrate.
			activity.printerBaudrate = "9600"; 
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message2));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 6:
			SettingActivity.printerType = 3;
			activity.serialPortIndex = 3;
			activity.saveSysParm("PrinterBaudrate", "9600");
			activity.printerBaudrate = "9600"; 
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message2));
			// Position 6 is the only case that saves UsePrinterForJieBao as Y.
			activity.saveSysParm("UsePrinterForJieBao", "Y");
			break;
		case 7:
			SettingActivity.printerType = 3;
			activity.serialPortIndex = 4;
			activity.printerBaudrate = "115200";
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message2));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 8:
			SettingActivity.printerType = 6;
			// Position 8 uses printerType 6 like position 2, but it saves UsePrinter and an
			// isKoolpos of 0 before calling showUnplugPrinterDialog. UsePrinter is written again
			// after the switch.
			activity.saveSysParm("UsePrinter", SettingActivity.printerType + "");
			activity.saveSysParm("isKoolpos", "0");
			SettingActivity.showUnplugPrinterDialog(activity);
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message7));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 9:
			SettingActivity.printerType = 8;
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message9));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 10:
			SettingActivity.printerType = 9;
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.setting_bill_message10));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 11:/**不使用打印机:*/
			// Position 11 is the no-printer choice: type 0, with both the address layout and the
			// message hidden. UsePrinterCheckListener selects this position directly.
			SettingActivity.printerType = 0;
			activity.address3Layout.setVisibility(View.GONE);
			activity.addressContentText.setVisibility(View.GONE);
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		case 12:/*蓝牙打印机：地址与名称在关联后填入*/
			// Position 12 is the only case that sets printerType 2, the type the visibility lines
			// below treat specially.
			SettingActivity.printerType = 2;
			activity.address3Layout.setVisibility(View.VISIBLE);
			activity.addressContentText.setVisibility(View.VISIBLE);
			activity.addressContentText.setText(activity.getResources().getString(R.string.printer_action_meno_03));
			activity.saveSysParm("UsePrinterForJieBao", "N");
			break;
		}
		// 蓝牙打印机先关联（关联成功后自动打印测试），其他打印机直接打印测试
		activity.bluetoothLinkButton.setVisibility(SettingActivity.printerType == 2 ? View.VISIBLE : View.GONE);
		// For type 2, the link button and name text show and the action button hides. Any other
		// type shows only the action button. Example: position 3 gives type 1, so only the action
		// button is visible.
		activity.bluetoothNameText.setVisibility(SettingActivity.printerType == 2 ? View.VISIBLE : View.GONE);
		activity.printerActionButton.setVisibility(SettingActivity.printerType == 2 ? View.GONE : View.VISIBLE);
		
		// Runs for every position; a position above 12 keeps the previous printerType and saves it
		// again.
		activity.saveSysParm("UsePrinter", SettingActivity.printerType + "");
	}

	/** 未选中回调 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
		// Only shows a short toast; printerType and the saved parameters stay unchanged.
		Toast.makeText(activity,"+++",Toast.LENGTH_SHORT).show();
	}
}
