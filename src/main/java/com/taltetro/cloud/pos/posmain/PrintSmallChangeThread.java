/*
 * Prints a bill's receipt twice on a background thread, showing the amount due after the
 * small-change write-off. It does nothing for printer type 0 and gives a Bluetooth printer up to
 * about two seconds to connect. The card number is prefixed for printing and restored afterwards,
 * and the result goes to messageHandler.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.print.BluetoothPrinter;

final class PrintSmallChangeThread extends Thread {
    PrintSmallChangeThread(final FetchBillDialog owner, final BillInfo bill) {
        this.owner = owner;
        this.bill = bill;
    }

    @Override
    public void run() {
        StringBuilder failureReason = new StringBuilder();

        double payAmount;
        Message msg;

        // Printer type 0 returns without sending any message.
        if (owner.printer.getPrinterType() == 0) {
            return;
        }

        // After the wait, printing goes ahead even if STATE_CONNECTED was never reached.
        if (owner.printer.getPrinterType() == 2) {
            if (((PosMainActivity) owner.context).bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE) {
                ((PosMainActivity) owner.context).connectBluetoothPrinter();
            }

            // 等待蓝牙打印机连接，最多约2秒
            for (int i = 0; i < 20; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                if (((PosMainActivity) owner.context).bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED) {
                    break;
                }
            }
        }

        // The original card number is kept and written back after printing, so the prefix appears
        // only on the printout.
        String cardNo = bill.cardNo;
        if (cardNo != null && !cardNo.isEmpty())
            bill.cardNo = "牌号:" + cardNo;

        // 应付金额扣除抹零
        payAmount = bill.saleMoney;
        // Example: saleMoney 100.35 with a small-change flow of -0.35 gives 100.00; only the first
        // matching flow counts, and its sign is ignored.
        for (NotNetPayFlow payFlow : bill.payFlowList) {
            if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                payAmount -= Math.abs(payFlow.payAmount);
                break;
            }
        }

        // The two printBill calls differ only in the last flag, false then true. The reply depends
        // on the second call, while both append to the same failure builder.
        owner.printer.printBill(owner.getContext(), ((PosMainActivity) owner.context).bluetoothPrinter,
                payAmount, owner.app.taxIncluded, false, bill,
                bill.saleFlowList, bill.payFlowList, failureReason, false);

        boolean printSuccess = owner.printer.printBill(owner.getContext(),
                ((PosMainActivity) owner.context).bluetoothPrinter, payAmount,
                owner.app.taxIncluded, false, bill, bill.saleFlowList,
                bill.payFlowList, failureReason, true);
        bill.cardNo = cardNo;

        msg = owner.messageHandler.obtainMessage();
        if (printSuccess) {
            msg.what = 1345983;
        } else {
            msg.what = 1585902;
            msg.obj = failureReason.toString();
        }
        owner.messageHandler.sendMessage(msg);
    }

    private final BillInfo bill;
    final FetchBillDialog owner;
}
