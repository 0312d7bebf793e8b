/*
 * Background thread that runs the owner's pay plugin and reports the outcome to the owner's
 * handler. When the plugin state is 2, it first starts a Bluetooth printer connection if the
 * printer status is 0, then waits for the printer. It stamps the return bill with the logged-in
 * username and calls pay with the owner's amount, bill and flow lists. Success posts message 11;
 * failure posts 12 carrying whatever the plugin wrote into cardNo.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;

final class PayProcessThread extends Thread {
    final PosSaleReturnByBillNo owner;

	PayProcessThread(PosSaleReturnByBillNo posSaleReturnByBillNo) {
		this.owner = posSaleReturnByBillNo;
	}

	@Override
	public final void run() {
		
		StringBuilder cardNo = new StringBuilder();

		boolean bPayResult = false;
		// 支付插件状态为2时，若蓝牙打印机未连接则先连接，并最多等待2秒
		if ( owner.payPlugin.getState() == 2) {
			if (owner.activity.bluetoothPrinter.getStatus() == 0) {
				owner.activity.connectBluetoothPrinter();
			}

			// Polls at most 20 times at 100 ms, about 2 seconds, and stops early once the status
			// reads 3; an interrupt is only logged, and polling continues.
			int iCount = 0;
			while (iCount < 20) {
				iCount++;
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if ( owner.activity.bluetoothPrinter.getStatus() == 3)
					break;
			}
		}

		// 进行支付
		ApplicationExt applicationExt = ( ApplicationExt) owner.activity.getApplicationContext();
		owner.returnBill.operatorCode = applicationExt.username;
		bPayResult = owner.payPlugin.pay(owner.getContext(),
                owner.activity.bluetoothPrinter,
                owner.amount,
                applicationExt.isEnabled,
                false,
                owner.returnBill,
				owner.returnFlows,
				owner.payFlows,
				cardNo, false);

		Message msg = new Message();
		if (bPayResult)
			msg.what = 11;
		else {
			msg.what = 12;
			msg.obj = cardNo.toString();
		}
		owner.handler.sendMessage(msg);

	}
}
