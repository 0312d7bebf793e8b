package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.print.BluetoothPrinter;

final class PayThread2 extends Thread {

    private final OrderItem orderItem;

    final RechargeDialog dialog;

    PayThread2(RechargeDialog rechargeDialog, OrderItem orderItem) {
        this.dialog = rechargeDialog;
        this.orderItem = orderItem;
    }

    /**
     * Runs off the UI thread. For printer type 2 it connects Bluetooth when the printer is absent
     * or in STATE_NONE. It then polls every 100 ms, up to 20 times (about 2 s), for
     * STATE_CONNECTED. If it is not reached, it sends 102 and does not print.
     */
    public final void run() {
		Message msg = this.dialog.payHandler.obtainMessage();
		int id = this.dialog.payHelper.getPrinterType();
		if(id == 2){
			if(this.dialog.activity.bluetoothPrinter==null || this.dialog.activity.bluetoothPrinter.getState()==BluetoothPrinter.STATE_NONE){
				this.dialog.activity.connectBluetoothPrinter();
			}
				
			for(int i=0;i<20;i++){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(this.dialog.activity.bluetoothPrinter.getState()==BluetoothPrinter.STATE_CONNECTED)	break;
			}
			if(this.dialog.activity.bluetoothPrinter.getState()!=BluetoothPrinter.STATE_CONNECTED){
				msg.what = 102;
				this.dialog.payHandler.sendMessage(msg);
				return;
			}
		}
		StringBuilder failReason = new StringBuilder();
		String salePrice = this.dialog.payMoneyEdit.getText().toString();
		String RechargeAmount = this.dialog.rechargeMoneyEdit.getText().toString();
		double dSalePrice = Double.parseDouble(salePrice);
		double dRechargeAmount = Double.parseDouble(RechargeAmount);
		// Amounts go through Double, so "50" prints as "50.0". On failure, failReason travels in
		// obj.
		if (this.dialog.payHelper.printRechargeBill(this.dialog.context, this.dialog.activity.bluetoothPrinter, this.dialog.selectedWay, this.orderItem, new StringBuilder(String.valueOf(dRechargeAmount))
				.toString(), new StringBuilder(String.valueOf(dSalePrice)).toString(), failReason)) {
			msg.what = 101;
		} else {
			msg.what = 102;
			msg.obj = failReason.toString();
		}
		this.dialog.payHandler.sendMessage(msg);
		return;
    }
}
