/*
 * Prints a bill on a background thread and reports the outcome to the dialog's handler, which
 * reloads the bill list either way. Printer type 0 skips printing and sends what=11 as if it had
 * succeeded. Type 2 first tries to bring the Bluetooth printer up, and any non-zero type then
 * works out the amount to show and calls printHelper.printBill. A successful print sends what=11;
 * a failed one sends what=12 with the warning text that printBill filled in.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.print.BluetoothPrinter;

import java.util.ArrayList;

// 调用打印
final class PaymentThread extends Thread {
	final PosTransactionQueryDialog queryDialog;
	private final BillInfo bill;
	private final boolean printReceipt;
	/** The bill's rows as they were when the print was asked for. */
	private final ArrayList<SaleFlow> saleFlows;

	PaymentThread(PosTransactionQueryDialog view,
			final BillInfo billInfo, boolean printReceipt) {
		super();
		this.queryDialog = view;
		this.bill = billInfo;
		this.printReceipt = printReceipt;
		this.saleFlows = billInfo.saleFlowList;
	}

	@Override
	public final void run() {
		StringBuilder warningText = new StringBuilder();
		// 打印机未连接
		if (queryDialog.printHelper.getPrinterType() == 0) {
		} else {
			// Mode 2 connects the printer if its state is 0, then polls every 100 ms up to 20
			// times, about 2 s, for STATE_CONNECTED. Printing is tried even if STATE_CONNECTED is never reached.
			if (queryDialog.printHelper.getPrinterType() == 2) {
				if (queryDialog.mainActivity.bluetoothPrinter
						.getState() == BluetoothPrinter.STATE_NONE) {
					queryDialog.mainActivity
							.connectBluetoothPrinter();
				}
				int i = 0;
				while (i < 20) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (queryDialog.mainActivity.bluetoothPrinter
							.getState() == BluetoothPrinter.STATE_CONNECTED) {
						break;
					}
					i++;
				}
			}

			ApplicationExt appContext = (ApplicationExt) queryDialog.mainActivity
					.getApplicationContext();

			// The receivable amount is saleMoney less the absolute amount of the first
			// small-change flow, so saleMoney 100 with a change flow of -20 or 20 gives 80; every
			// flow checked needs a non-null paymentCode.
			double receivableAmount = bill.saleMoney;

			for (NotNetPayFlow payFlow : bill.payFlowList) {
				if (payFlow.paymentCode
						.equalsIgnoreCase(PaymentType.SmallChange
								.getCode())) {
					receivableAmount -= Math.abs(payFlow.payAmount);
					break;
				}
			}

			boolean success = queryDialog.printHelper.printBill(
					queryDialog.getContext(),
					queryDialog.mainActivity
							.bluetoothPrinter,
					receivableAmount, appContext.printSettings,
					printReceipt, bill, saleFlows,
					bill.payFlowList,
					warningText, false);

			Message msg = queryDialog.handler.obtainMessage();
			if (success) {
				// 打印成功
				msg.what = 11;
			} else {
				// 打印失败
				msg.what = 12;
				// warningText is sent only on failure, as the toast text for code 12.
				msg.obj = warningText.toString();
			}
			queryDialog.handler.sendMessage(msg);
			return;
		}

		// 打印机未连接
		Message msg = Message.obtain();
		msg.what = 11;
		queryDialog.handler.sendMessage(msg);
	}
}
