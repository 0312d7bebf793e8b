/*
 * Prints the pending bill's receipt off the UI thread and reports to mainHandler. It sends 101
 * when the last print succeeds and 102 with the collected error text otherwise; if a Bluetooth
 * printer fails to connect, it sends 102 with no text. A second copy, with the final flag true,
 * follows when IsPrintKBill is "Y".
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.os.SystemClock;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.util.CommonUtils;

final class KitchenPrintThread extends Thread {

    final PosMainActivity activity;

    KitchenPrintThread(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message message = activity.mainHandler.obtainMessage();
        StringBuilder msg = new StringBuilder();
        boolean rstPrinted = false;
        // 蓝牙打印机需先连接
        if (activity.printHelper.getPrinterType() == 2) {
            if (activity.bluetoothPrinter == null || activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE) {
                activity.connectBluetoothPrinter();
            }
            for (int i = 0; i < 20; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED) {
                    break;
                }
            }
            if (activity.bluetoothPrinter.getState() != BluetoothPrinter.STATE_CONNECTED) {
                message.what = 102;
                activity.mainHandler.sendMessage(message);
                return;
            }
        }
        activity.pendingBill.operatorCode = activity.app.username;
        double printBillAmount = Math.abs(CommonUtils.roundDecimal(activity.pendingBill.saleMoney, 2));
        activity.pendingBill.realPay = printBillAmount;
        // billPaysBackup needs at least one entry; its first payment is set to the printed amount,
        // e.g. a total of -30 becomes 30.
        activity.billPaysBackup.get(0).payAmount = printBillAmount;
        // cardNo must not be null. An empty or 13-character card number leaves the memo empty; any
        // other value is stored after the "牌号:" prefix.
        if (activity.cardNo.equals("") || activity.cardNo.length() == 13) {
            activity.pendingBill.memo = "";
        } else {
            activity.pendingBill.memo = "牌号:" + activity.cardNo;
        }
        rstPrinted = activity.printHelper.printBill(activity, activity.bluetoothPrinter, printBillAmount, activity.app.isEnabled, false, activity.pendingBill, activity.billItemsBackup, activity.billPaysBackup, msg, false);
        if (rstPrinted) {
            SystemClock.sleep(1000);
        }
        String printKBill = PosDatabase.getSysParm("IsPrintKBill", "N");
        if (printKBill.equals("Y")) {
            rstPrinted = activity.printHelper.printBill(activity, activity.bluetoothPrinter, printBillAmount, activity.app.isEnabled, false, activity.pendingBill, activity.billItemsBackup, activity.billPaysBackup, msg, true);
        }
        // Only the last print decides: a failed first print followed by a successful second copy
        // still gives 101.
        if (rstPrinted) {
            message.what = 101;
        } else {
            message.what = 102;
            message.obj = msg.toString();
        }
        activity.mainHandler.sendMessage(message);
    }
}
