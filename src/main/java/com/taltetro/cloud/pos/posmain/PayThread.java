/*
 * Worker thread that prints the bill and posts the outcome to the dialog handler: 101 on success
 * or 102 on failure. For printer type 2 it first gets the activity's Bluetooth printer connected.
 * Then it copies operator, paid amount and change into billInfo and calls printBill with needPay
 * and the saved items and payments.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.os.SystemClock;

import com.taltetro.cloud.pos.print.BluetoothPrinter;

final class PayThread extends Thread {

    final PaymentDialog paymentDialog;

    PayThread(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void run() {

        Message msg = paymentDialog.handler.obtainMessage();

        String error = null;

        StringBuilder errorMsg = new StringBuilder();

        // 判断蓝牙打印机是否正常
        if (paymentDialog.printer.getPrinterType() == 2) {
            // A connection is requested only when the printer object is missing or in STATE_NONE;
            // a printer that is already connecting is just waited on.
            if (paymentDialog.activity.bluetoothPrinter == null
                    || paymentDialog.activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE)
                // 连接蓝牙打印机
                paymentDialog.activity.connectBluetoothPrinter();

            // Up to 20 polls, leaving as soon as STATE_CONNECTED appears; an interrupted sleep is
            // printed and the attempt still counts.
            int times = 0;
            while (times < 20) {
                times++;
                try {
                    // 最长等待2秒钟
                    sleep(100);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
                if (paymentDialog.activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED) {
                    break;
                }
            }

            // 如果打印机没有连上，则打印失败
            if (paymentDialog.activity.bluetoothPrinter.getState() != BluetoothPrinter.STATE_CONNECTED) {

                // The failure message carries no obj, and the return happens before billInfo is
                // changed.
                msg.what = 102;
                paymentDialog.handler.sendMessage(msg);
                return;
            }
        }

        paymentDialog.billInfo.operatorCode = paymentDialog.app.username;
        paymentDialog.billInfo.realPay = paymentDialog.paidAmount;
        paymentDialog.billInfo.change = paymentDialog.changeAmount;

        if (paymentDialog.printer.printBill(paymentDialog.getContext(), paymentDialog.activity.bluetoothPrinter, paymentDialog.needPay, paymentDialog.app.isEnabled, false, paymentDialog.billInfo, paymentDialog.savedItems, paymentDialog.savedPays, errorMsg,
                false))
            //打印需要暂停线程
            SystemClock.sleep(1000L);
        else
            error = errorMsg.toString();

        // On a failed print, obj holds the text that printBill wrote into errorMsg; on success obj
        // stays unset.
        if (error == null)
            msg.what = 101;
        else {
            msg.what = 102;
            msg.obj = error;
        }
        paymentDialog.handler.sendMessage(msg);
    }
}
