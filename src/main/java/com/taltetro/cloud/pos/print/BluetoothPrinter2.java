/*
 * Adapts PrintFunc's printing to a Bluetooth printer. The writeBytes override sends whatever it is
 * given through BluetoothPrinter.write. Bills and reports first check the link state, which the
 * communication threads set to none after a failed write or a lost connection, so a dead link is
 * reported before anything is printed.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

/**
 * 使用蓝牙打印机的打印功能
 */
public final class BluetoothPrinter2 extends PrintFunc {
	
	public BluetoothPrinter2(Context context, BluetoothPrinter communication) {
		super(context);
		this.communication = communication;				
	}
	
	//用于蓝牙打印机所使用的通讯
	private BluetoothPrinter communication=null;

	private boolean connected = false;

	@Override
	public final void printBill(BillInfo billInfo, ArrayList payItems, ArrayList shareCoupons, boolean isPrintDtl)throws Exception {
		//打印机意外掉电（或缺纸）
		if(communication.getState() == BluetoothPrinter.STATE_NONE)
			throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed6));

		super.printBill(billInfo, payItems, shareCoupons, isPrintDtl);		
	}

	@Override
	public final boolean openPrinter() {
		//todo: open bluetooth device
		connected = false;
		// Always returns false; nothing is opened here.
		return connected;
	}

	@Override
	public final boolean printReport(ArrayList bills, StringBuilder errinfo){
		// Any failure leaves the result false and puts the reason in errinfo: the dropped-link
		// message, or the generic failure text followed by the exception message.
		boolean result = false;
		try {
			//打印机意外掉电（或缺纸）
			if(communication.getState() == BluetoothPrinter.STATE_NONE)
				errinfo.append(context.getString(R.string.PrinterBasePrintBillFailed6));			
			else
				result = super.printReport(bills, errinfo);
			
		}catch (Exception e) {
			errinfo.append(context.getString(R.string.PrinterBasePrintBillFailed)+e.getMessage());
		}
		
		return result;
	}
	@Override
	//向打印机发送数据
	protected final void writeBytes(byte[] bValue) {
		communication.write(bValue);		
	}

	@Override
	public final void feedAndCut() {
		// Sends nothing to the printer; it only clears the connected flag.
		connected = false;
	}
}
