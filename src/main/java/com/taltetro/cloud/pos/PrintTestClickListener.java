/*
 * Runs a kitchen printer test from one of five test buttons. The clicked view's id picks the
 * matching address and port fields, their trimmed text is read, and both are passed to
 * SettingActivity.testKitchenPrinter. Each known button first checks ClickGuard.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.rpos.R;

/**
 * 打印测试点击监听模块
 */
final class PrintTestClickListener implements View.OnClickListener
{
	/** 打印测试点击监听器 */
    PrintTestClickListener(SettingActivity acver)
    {
        // The activity is kept so that a click can reach the five pairs of address and port
        // EditTexts.
        mSettingActivity = acver;
    }
    
	/** 宿主活动 */
    final SettingActivity mSettingActivity;

	@Override
	public void onClick(View v) 
	{
		// Both values start empty, so an id with no case reaches testKitchenPrinter with an empty
		// code and port.
		String printerCode = "";
		String printerPort = "";
        switch (v.getId())
        {
	        case R.id.tvKPrinterTotalPrintTest:
	        {
	        	// A fast repeat tap returns here before any field is read, so the test is
	        	// skipped for it.
	        	if (ClickGuard.isFastClick()) return;
	        	
	        	// Trimming drops spaces typed around an address or port. An empty field gives an
	        	// empty string, which is passed on as it is.
	        	printerCode = mSettingActivity.kitchenTotalAddressEdit.getText().toString().trim();
	        	printerPort = mSettingActivity.kitchenTotalPortEdit.getText().toString().trim();
	        	
	            break;
	        }
	        
	        case R.id.tvKPrinterPrintTest1:
	        {
	        	if (ClickGuard.isFastClick()) return;
	        	
	        	// Test buttons 1 to 4 read their numbered address and port fields the same way as
	        	// the total printer button does.
	        	printerCode = mSettingActivity.kitchenAddress1Edit.getText().toString().trim();
	        	printerPort = mSettingActivity.kitchenPort1Edit.getText().toString().trim();
	        	
	            break;
	        }
	        case R.id.tvKPrinterPrintTest2:
	        {
	        	if (ClickGuard.isFastClick()) return;
	        	
	        	printerCode = mSettingActivity.kitchenAddress2Edit.getText().toString().trim();
	        	printerPort = mSettingActivity.kitchenPort2Edit.getText().toString().trim();
	        	break;
	        }
	        
	        case R.id.tvKPrinterPrintTest3:
	        {
	        	if (ClickGuard.isFastClick()) return;
	        	
	        	printerCode = mSettingActivity.kitchenAddress3Edit.getText().toString().trim();
	        	printerPort = mSettingActivity.kitchenPort3Edit.getText().toString().trim();
	        	break;
	        }
	        case R.id.tvKPrinterPrintTest4:
	        {
	        	if (ClickGuard.isFastClick()) return;
	        	
	        	printerCode = mSettingActivity.kitchenAddress4Edit.getText().toString().trim();
	        	printerPort = mSettingActivity.kitchenPort4Edit.getText().toString().trim();
	        	break;
	        }
	        default:
	        	break;
	    }
        // Reached by every click that ClickGuard does not stop, including the default branch.
        SettingActivity.testKitchenPrinter(mSettingActivity, printerCode, printerPort);
	}
}
