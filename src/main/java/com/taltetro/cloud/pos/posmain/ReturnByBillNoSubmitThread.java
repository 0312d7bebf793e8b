/*
 * Prints the committed return off the calling thread and reports the outcome to the dialog's
 * messageHandler as code 11 on success or 12 on failure. It fills returnBill with the logged-in
 * operator and terminalNo, then hands printBill the refund and result lines and the returnTotal
 * set earlier by processReturn.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.print.BluetoothPrinter;

final class ReturnByBillNoSubmitThread extends Thread {
    final ReturnByBillNoDialog dialog;

    ReturnByBillNoSubmitThread(ReturnByBillNoDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        int resultType;
        // Passed to printBill and sent as the message object, which the handler shows when
        // printing fails.
        StringBuilder resultInfo = new StringBuilder();

        // Printer type 2 is Bluetooth: connect in STATE_NONE, then poll every 100 ms up to 20
        // times (2 s) and stop early at STATE_CONNECTED. Printing is tried whatever the final
        // state is.
        if (this.dialog.printService.getPrinterType() == 2) {
            int state = this.dialog.mainActivity.bluetoothPrinter.getState();
            if (state == BluetoothPrinter.STATE_NONE) {
                this.dialog.mainActivity.connectBluetoothPrinter();
            }
            // 最多等待 2 秒
            for (int i = 0; i < 20; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                state = this.dialog.mainActivity.bluetoothPrinter.getState();
                if (state == BluetoothPrinter.STATE_CONNECTED) {
                    break;
                }
            }

        }

        boolean printResult;
        ApplicationExt applicationExt = (ApplicationExt) this.dialog.getContext().getApplicationContext();
        // Both fields are set here, just before printing, not when the return is processed.
        this.dialog.returnBill.operatorCode = applicationExt.username;
        this.dialog.returnBill.billNo = this.dialog.terminalNo;
        printResult = this.dialog.printService.printBill(this.dialog.getContext(), this.dialog.mainActivity.bluetoothPrinter, this.dialog.returnTotal,
                applicationExt.isEnabled, false, this.dialog.returnBill, this.dialog.refundLines, this.dialog.resultLines, resultInfo, false);

        if (printResult) {
            resultType = 11;
        } else {
            resultType = 12;
        }

        this.dialog.messageHandler.sendMessage(this.dialog.messageHandler.obtainMessage(resultType, resultInfo.toString()));
    }
}
