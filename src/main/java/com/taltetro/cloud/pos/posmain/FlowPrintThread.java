/*
 * Prints a bill off the UI thread and reports to mainHandler with what 102 (Bluetooth not
 * connected), 103 (every print succeeded) or 104 (a failure, with the collected error text). It
 * first fills pendingBill with operator, bill number, time and paid amount, taken from the current
 * sale when mode is 0 and from pendingBill itself otherwise. The isfetch preference then chooses
 * between printing the returned and fetched line lists or the backed-up sale lines. System
 * parameters decide which of kitchen orders, total kitchen bill and receipt copy are printed.
 * Afterwards the card number, memo and both fetch and return lists are cleared.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class FlowPrintThread extends Thread {

    final PosMainActivity activity;

    /**
     * previewType is kept as mode; 0 selects the current sale, and the same value goes to
     * printKitchenOrders in the non-fetch branch.
     */
    FlowPrintThread(PosMainActivity activity, int previewType) {
        this.activity = activity;
        mode = previewType;
    }

    @Override
    public void run() {
        Message message = activity.mainHandler.obtainMessage();
        StringBuilder msg = new StringBuilder();
        // rstPrinted holds only the result of the most recent print. kitchenFailed remembers any
        // failed kitchen-order or total-kitchen-bill print, because a later success would
        // overwrite rstPrinted.
        boolean rstPrinted = false;
        boolean kitchenFailed = false;
        activity.pendingBill.operatorCode = activity.app.username;
        double printAmount = 0.0D;
        if (mode == 0) {// 0: 打印当前销售单
            // The printed amount is the absolute value of the total rounded to two places, so a
            // return total of -25.5 prints as 25.5.
            printAmount = Math.abs(CommonUtils.roundDecimal(activity.saleBill.saleMoney, 2));
            try {
                String billNo = activity.tvBillNo.getText().toString();
                // Dashes are dropped from the displayed bill number, e.g. "A-001" becomes "A001";
                // if reading the view throws, pendingBill keeps its previous billNo.
                if (billNo.contains("-")) {
                    billNo = billNo.replace("-", "");
                }
                activity.pendingBill.billNo = billNo;
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat defaultDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String printTime = defaultDate1.format(new Date());
            activity.pendingBill.billDate = printTime;
            // The sale lines are cloned into billItemsBackup, so the prints below read a list that
            // later edits to saleItems do not resize.
            activity.billItemsBackup = (ArrayList) activity.saleItems.clone();
        } else {
            // Other modes leave billItemsBackup as it was set before and take the amount from
            // pendingBill instead.
            SimpleDateFormat defaultDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String printTime = defaultDate1.format(new Date());
            activity.pendingBill.billDate = printTime;
            printAmount = Math.abs(CommonUtils.roundDecimal(activity.pendingBill.saleMoney, 2));
        }
        activity.pendingBill.realPay = printAmount;

        SharedPreferences mSPFetch = activity.getSharedPreferences("isfetch", Context.MODE_PRIVATE);
        // A preference that was never written reads as 1, the non-fetch path.
        int isFetch = mSPFetch.getInt("isfetch", 1);// 为0时打印取单及退单明细
        System.out.println("当前下单isFetch:" + isFetch + ",mPrintReturnFlow.size=" + activity.returnItems.size() + ",mPrintFetchFlow.size=" + activity.fetchFlows.size() + ",mPrintSaleFlow.size=" + activity.billItemsBackup.size());
        System.out.println("当前下单2 mPrintBillInfo=" + activity.pendingBill.billNo + ",mPrintReturnFlow=" + activity.returnItems.size() + ",mPrintPayFlow=" + activity.billPaysBackup.size());
        PosMainActivity.logBillFlows(activity.pendingBill, activity.fetchFlows, activity.returnItems, activity.billItemsBackup);
        Log.i(PosMainActivity.TAG, "===========取单情况===========");
        // Each flag counts only when it is exactly "Y" and defaults to "N"; kPrinterType defaults
        // to "1", which enables kitchen orders.
        String printKBill = PosDatabase.getSysParm("IsPrintKBill", "N");
        String printTotalKBill = PosDatabase.getSysParm("PrintTotalKBill", "N");
        int kPrinterType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
        // The Bluetooth wait happens only when the receipt copy is enabled and the helper reports
        // printer type 2; it polls 20 times at 100 ms, about two seconds.
        if ("Y".equals(printKBill) && activity.printHelper.getPrinterType() == 2) {// 蓝牙打印机需先连接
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
            // Still not connected: 102 is sent and the thread returns before isfetch is reset and
            // before the card number, memo and lists are cleared.
            if (activity.bluetoothPrinter.getState() != BluetoothPrinter.STATE_CONNECTED) {
                message.what = 102;
                activity.mainHandler.sendMessage(message);
                return;
            }
        }
        if (isFetch == 0) {
            // isfetch is put back to 1 at once, so the fetch branch runs once each time the
            // preference is set to 0.
            SharedPreferences.Editor mEditor = mSPFetch.edit();
            mEditor.putInt("isfetch", 1);
            mEditor.commit();
            // Starts true, so a fetch with both lists empty reports success. After that each print
            // overwrites it; a failed kitchen print is kept in kitchenFailed.
            rstPrinted = true;
            // Returned lines print first with saleWay RETURN; pendingBill.saleWay then keeps
            // whatever the last block set.
            if (activity.returnItems.size() > 0) {
                Log.v("ssssssssss", activity.returnItems.size() + "mPrintReturnFlow.size");
                activity.pendingBill.saleWay = SaleWay.RETURN;
                // Kitchen orders print only for kPrinterType 1, here with 0 as the mode argument;
                // each successful print is followed by a one-second pause before the next.
                if (kPrinterType == 1) {
                    rstPrinted = activity.printHelper.printKitchenOrders(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.returnItems, activity.billPaysBackup, 0, msg);
                    kitchenFailed |= !rstPrinted;
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                if ("Y".equals(printTotalKBill)) {
                    rstPrinted = activity.printHelper.printTotalKitchenBill(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.returnItems, activity.billPaysBackup, msg);
                    kitchenFailed |= !rstPrinted;
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                if ("Y".equals(printKBill)) {
                    // The receipt copy's result goes only into rstPrinted, not kitchenFailed, so
                    // it decides the outcome only when it is the last print.
                    rstPrinted = activity.printHelper.printBill(activity, activity.bluetoothPrinter, printAmount, activity.app.isEnabled, false, activity.pendingBill, activity.returnItems, activity.billPaysBackup, msg, true);
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                // Each list is cleared right after its prints, and both are cleared again at the
                // end.
                activity.returnItems.clear();
            }

            if (activity.fetchFlows.size() > 0) {
                // Fetched lines print the same three ways, with saleWay SALE.
                activity.pendingBill.saleWay = SaleWay.SALE;
                Log.v("ssssssssss", activity.fetchFlows.size() + "mPrintFetchFlow.size");
                if (kPrinterType == 1) {
                    rstPrinted = activity.printHelper.printKitchenOrders(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.fetchFlows, activity.billPaysBackup, 0, msg);
                    kitchenFailed |= !rstPrinted;
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                if ("Y".equals(printTotalKBill)) {
                    rstPrinted = activity.printHelper.printTotalKitchenBill(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.fetchFlows, activity.billPaysBackup, msg);
                    kitchenFailed |= !rstPrinted;
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                if ("Y".equals(printKBill)) {
                    rstPrinted = activity.printHelper.printBill(activity, activity.bluetoothPrinter, printAmount, activity.app.isEnabled, false, activity.pendingBill, activity.fetchFlows, activity.billPaysBackup, msg, true);
                    if (rstPrinted) {
                        SystemClock.sleep(1000);
                    }
                }
                activity.fetchFlows.clear();
            }
        } else {
            // Without a fetch, the backed-up sale lines print with saleWay SALE and mode passed to
            // printKitchenOrders; kitchenFailed is assigned directly because no earlier print can
            // have failed.
            activity.pendingBill.saleWay = SaleWay.SALE;
            if (kPrinterType == 1) {
                rstPrinted = activity.printHelper.printKitchenOrders(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.billItemsBackup, activity.billPaysBackup, mode, msg);
                kitchenFailed = !rstPrinted;
                if (rstPrinted) {
                    SystemClock.sleep(1000);
                }
            }

            if ("Y".equals(printTotalKBill)) {
                rstPrinted = activity.printHelper.printTotalKitchenBill(activity, printAmount, activity.app.isEnabled, activity.pendingBill, activity.billItemsBackup, activity.billPaysBackup, msg);
                kitchenFailed |= !rstPrinted;
                if (rstPrinted) {
                    SystemClock.sleep(1000);
                }
            }
            if ("Y".equals(printKBill)) {
                rstPrinted = activity.printHelper.printBill(activity, activity.bluetoothPrinter, printAmount, activity.app.isEnabled, false, activity.pendingBill, activity.billItemsBackup, activity.billPaysBackup, msg, true);
                if (rstPrinted) {
                    SystemClock.sleep(1000);
                }
            }
            Log.i(PosMainActivity.TAG, "-----PosMainActivity 【下单】打印厨打总单(小票上)：IsPrintKBill=" + printKBill);
        }
        // Example: a failed kitchen order, then a successful total bill and receipt, leaves
        // rstPrinted true but kitchenFailed true, so 104 is sent. If no print is enabled outside
        // the fetch branch, rstPrinted stays false and 104 goes out with empty text.
        if (rstPrinted && !kitchenFailed) {
            message.what = 103;
        } else {
            message.what = 104;
            message.obj = msg.toString();
        }
        // These resets run for both 103 and 104, before the message is sent.
        activity.cardNo = "";
        activity.pendingBill.memo = "";
        activity.fetchFlows.clear();
        activity.returnItems.clear();
        activity.mainHandler.sendMessage(message);
    }

    private final int mode;
}
