/*
 * Reads barcodes from the P800 scanner in a loop until owner.dialog.cancelled is set, sending each
 * trimmed code as msg.obj to the dialog's uiHandler.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.JLT.p800sdk.P800Hal;
import com.taltetro.cloud.pos.util.LogUtil;

final class ScannerRunnable implements Runnable {
    final ScanClickListener owner;
    
    ScannerRunnable(ScanClickListener caller) {
        owner = caller;
    }
    
    @Override  
    public void run() {  
    	// The scanner is reopened and triggered each pass, pausing 300 ms after every read.
    	while (!owner.dialog.cancelled) {
        // open scanner device
    	P800Hal.scanner_open();
        // set scanner work mode: 0: single shot
        P800Hal.scanner_triger(owner.dialog.state);
 
        // read barcode
        byte[] code = new byte[4096];
        int ret = P800Hal.scanner_read_barcode(code);
        LogUtil.info("------------------ret=" + ret);
        if (ret > 0) {
        	// Mode 0 stops the loop after the first code; other modes keep scanning.
        	if (owner.dialog.state == 0) {  // single shot
        		owner.dialog.cancelled = true;
        	}
            Log.e(getClass().getName(), "read barcode return:" + ret);
            Log.e(getClass().getName(), "read barcode:" + new String(code).trim());
            LogUtil.info("----------trim = " + new String(code).trim());
            
            Message msg = Message.obtain();  
			// trim drops the unused zero bytes of the 4096-byte buffer, since it removes every
			// leading and trailing char at or below a space.
			msg.obj = new String(code).trim();  
        	
			owner.dialog.uiHandler.sendMessage(msg);
        }
        SystemClock.sleep(300);
    }
}
}
