/*
 * Prints a new kitchen ticket for the pending bill on a background thread. It fills in the
 * operator, the card number, a fresh bill number, the time and a zero paid amount. It then prints
 * kitchen orders when kPrinterType is 1 and a receipt when IsPrintKBill is "Y", folding every
 * failure into one result. Finally it clears the activity's fetch and return lists, sets printed,
 * and reports 103 or 104 through messageHandler.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class PrintKBillThread extends Thread {
    PrintKBillThread(final FetchBillDialog owner, final String cardNo, final ArrayList items) {
        this.owner = owner;
        this.cardNo = cardNo;
        this.items = items;
    }

    @Override
    public void run() {
        Message msg;
        // The message is obtained here so the Bluetooth early return can send it to handler; the
        // final report goes through messageHandler either way.
        if (owner.isMobileOrderSelected()) {
            msg = owner.messageHandler.obtainMessage();
        } else {
            msg = owner.handler.obtainMessage();
        }
        StringBuilder failureReason = new StringBuilder();

        // 取得收银员代码，设置到待结算账单对象
        owner.pendingBill.operatorCode = owner.app.operatorCode;
        boolean result = true;

        // Example: "A12" is stored with the fixed prefix in front, while a card number of 10 or
        // more characters, or an empty one, is stored as empty.
        if (cardNo.length() >= 10 || cardNo.equals("")) {
            owner.pendingBill.cardNo = "";
        } else {
            owner.pendingBill.cardNo = "牌号:" + cardNo;
        }
        try {
            // If generation throws, the trace is printed and pendingBill keeps whatever bill
            // number it had before.
            owner.pendingBill.billNo = CommonUtils.generateBillNo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String sale_date = sd.format(new Date());
        owner.pendingBill.operDate = sale_date;

        // realPay is zeroed for the ticket, whatever was paid before.
        owner.pendingBill.realPay = 0;

        PosDatabase.getSysParm("PrintTotalKBill", "N");
        // Any kPrinterType other than 1 skips kitchen printing and leaves result true.
        if (CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0")) == 1) {
            result = owner.printer.printKitchenOrders(owner.context, 0,
                    owner.app.taxIncluded, owner.pendingBill, items, null, 0, failureReason);

            // The total kitchen bill prints too, and result stays false if either print failed.
            if ("Y".equals(PosDatabase.getSysParm("PrintTotalKBill", "N"))) {
                result = owner.printer.printTotalKitchenBill(owner.getContext(), 0,
                        owner.app.taxIncluded, owner.pendingBill, items, null, failureReason) && result;
            }
        } else {
            result = true;
        }

        if ("Y".equals(PosDatabase.getSysParm("IsPrintKBill", "N"))) {
            // Printer type 2 must reach STATE_CONNECTED first. Otherwise 1585902 goes to handler and the
            // job returns, skipping the clears and printed flag below.
            if (owner.printer.getPrinterType() == 2) {
                // A connection is started only when there is no printer object or it is in
                // STATE_NONE; a printer that is already connecting is just waited on.
                if (owner.mainActivity.bluetoothPrinter == null
                        || owner.mainActivity.bluetoothPrinter
                        .getState() == BluetoothPrinter.STATE_NONE) {
                    owner.mainActivity.connectBluetoothPrinter();
                }

                // 等待蓝牙打印机连接，最多约2秒
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (owner.mainActivity.bluetoothPrinter
                            .getState() == BluetoothPrinter.STATE_CONNECTED) {
                        break;
                    }
                }

                if (owner.mainActivity.bluetoothPrinter
                        .getState() != BluetoothPrinter.STATE_CONNECTED) {
                    msg.what = 1585902;
                    owner.handler.sendMessage(msg);
                    return;
                }
            }

            // A failed kitchen print is kept whatever the receipt's result.
            result = owner.printer.printBill(owner.getContext(),
                    owner.mainActivity.bluetoothPrinter, 0,
                    owner.app.taxIncluded, false, owner.pendingBill, items,
                    null, failureReason, true) && result;
        }

        // 103 reports success; 104 carries the collected failure reasons.
        if (result) {
            msg.what = 103;
        } else {
            msg.what = 104;
            msg.obj = failureReason.toString();
        }

        owner.mainActivity.fetchFlows.clear();
        owner.mainActivity.returnItems.clear();
        if (owner.isMobileOrderSelected()) {
            owner.printed = true;
        } else {
            owner.printed = false;
        }

        owner.messageHandler.sendMessage(msg);
    }

    private final String cardNo;
    private final ArrayList items;
    final FetchBillDialog owner;
}
