/*
 * Polls the P800Hal scanner on a background thread until dialog.cancelled is set. It posts each
 * non-empty read to scanHandler and sleeps 300 ms between attempts.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.JLT.p800sdk.P800Hal;
import com.taltetro.cloud.pos.util.LogUtil;

final class ScanTask implements Runnable {

    final RechargeDialog dialog;

    ScanTask(RechargeDialog rechargeDialog) {
        this.dialog = rechargeDialog;
    }

    public final void run() {
		while (!this.dialog.cancelled) {
			P800Hal.scanner_open();
			P800Hal.scanner_triger(this.dialog.scanTrigger);
			byte[] barcode = new byte[4096];

			int len = P800Hal.scanner_read_barcode(barcode);
			LogUtil.info("------------------ret="+ len);
			if(len > 0){
				// A scanTrigger of 0 ends the loop after the first barcode, so one tap of the scan
				// button yields one read.
				if(this.dialog.scanTrigger == 0x00){
					this.dialog.cancelled = true;
				}
				Log.e(getClass().getName(), "read barcode return:"+ len);
				Log.e(getClass().getName(), "read barcode:"+ new String(barcode).trim());
				LogUtil.info("----------trim = "+new String(barcode).trim());
				Message message = Message.obtain();
				// The whole 4096-byte buffer is decoded; trim strips the unused zero bytes because
				// it removes every char up to a space.
				message.obj = new String(barcode).trim();
				this.dialog.scanHandler.sendMessage(message);
			}
			
			SystemClock.sleep(300);
		}

    }
}
