/*
 * Background thread that prints the kitchen and bill tickets for a finished order, then empties
 * the cached item lists. Printing only happens when kPrinterType is 1 or IsPrintKBill is Y. Within
 * that mode, an isfetch value of 0 prints savedFlows as RETURN and savedVouchers as SALE. Any
 * other isfetch value prints one savedItems batch. Each result passes through track, and the
 * thread ends by resetting isfetch, clearing caches and posting 103 or 104.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.SharedPreferences;
import android.os.Message;
import android.os.SystemClock;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.util.CommonUtils;

final class PrintThread extends Thread {

    final PaymentDialog paymentDialog;

    /**
     * Preferences holding the isfetch flag, read at the start and set back to 1 at the end.
     */
    private final SharedPreferences fetchPrefs;

    /**
     * Sticky failure flag: set by any tracked print that returns false and never cleared during
     * the run.
     */
    private boolean printFailed;

    /**
     * Returns the print result unchanged while recording a false one, so a later success cannot
     * hide an earlier failure.
     */
    private boolean track(boolean printed) {
        if (!printed)
            printFailed = true;
        return printed;
    }

    PrintThread(PaymentDialog paymentDialog, SharedPreferences fetchPrefs) {


        this.paymentDialog = paymentDialog;
        this.fetchPrefs = fetchPrefs;
    }



    @Override
    public final void run() {

        // One message is obtained up front and filled in by whichever exit path runs.
        Message msg = paymentDialog.handler.obtainMessage();

        StringBuilder errorMsg = new StringBuilder();

        // 开始打印
        paymentDialog.billInfo.operatorCode = paymentDialog.app.username;
        // Sale money rounded to two places and made positive, e.g. -12.5 becomes 12.5. It is
        // printed as realPay and used as the amount for total kitchen bills and printBill, while
        // printKitchenOrders gets needPay.
        double printAmount = Math.abs(CommonUtils.roundDecimal(paymentDialog.billInfo.saleMoney, 2));
        paymentDialog.billInfo.realPay = printAmount;

        // Stays false when the kitchen-mode branch is skipped, so that case ends with 104 and an
        // empty reason.
        boolean isSucess = false;

        // The missing-parameter default is "1" here but "0" in PrintButtonClickListener.
        int kprinterType = CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "1"));
        // Both flags must equal "Y" exactly; any other value, including lower case, counts as off.
        String totalKitchenFlag = PosDatabase.getSysParm("PrintTotalKBill", "N");
        String kitchenFlag = PosDatabase.getSysParm("IsPrintKBill", "N");
        SharedPreferences fetch = fetchPrefs;
        // A missing value reads as 1 and selects the single-batch branch.
        int isfetch = fetch.getInt("isfetch", 1);
        if(kprinterType == 1 || "Y".equals(kitchenFlag)){
            // 厨房单模式
            if(isfetch == 0){
                // Starts true so an isfetch-0 run with both lists empty reports success.
                isSucess = true;
                // 退菜
                if(paymentDialog.savedFlows.size()>0){
                    // saleWay is overwritten on the shared billInfo and not restored; the later
                    // batch sets SALE.
                    paymentDialog.billInfo.saleWay = SaleWay.RETURN;
                    isSucess = track(paymentDialog.printer.printKitchenOrders(paymentDialog.getContext(), paymentDialog.needPay, paymentDialog.app.isEnabled,
                            paymentDialog.billInfo, paymentDialog.savedFlows,
                            paymentDialog.savedPays, 0, errorMsg));
                    // A one-second pause follows each successful print; a failed print continues
                    // at once.
                    if (isSucess)
                        SystemClock.sleep(1000L);
                    // 打印厨房汇总单
                    if ("Y".equals(totalKitchenFlag)) {
                        isSucess = track(paymentDialog.printer.printTotalKitchenBill(paymentDialog.getContext(), printAmount, paymentDialog.app.isEnabled, paymentDialog.billInfo,
                                paymentDialog.savedFlows, paymentDialog.savedPays, errorMsg));
                        if (isSucess)
                            SystemClock.sleep(1000L);
                    }
                    // printBill with the final true argument runs only under IsPrintKBill Y, even
                    // when kPrinterType is 1.
                    if ("Y".equals(kitchenFlag)) {
                        // 蓝牙打印机
                        if (paymentDialog.printer.getPrinterType() == 2) {
                            // For printer type 2, the same connect-and-poll step as PayThread runs
                            // before printBill.
                            if (paymentDialog.activity.bluetoothPrinter == null
                                    || paymentDialog.activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE)
                                // 连接蓝牙打印机
                                paymentDialog.activity.connectBluetoothPrinter();

                            // Up to 20 polls of 100 ms, ending early on STATE_CONNECTED.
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

                                // This return skips the normal end: isfetch is not reset, no cache
                                // is cleared and printFailed is not consulted.
                                msg.what = 102;
                                paymentDialog.handler.sendMessage(msg);
                                return;
                            }
                        }

                        isSucess = track(paymentDialog.printer.printBill(paymentDialog.getContext(), paymentDialog.activity.bluetoothPrinter, printAmount, paymentDialog.app.isEnabled, false, paymentDialog.billInfo,
                                paymentDialog.savedFlows, paymentDialog.savedPays, errorMsg, true));
                        if (isSucess)
                            SystemClock.sleep(1000L);
                    }
                    // Emptied right after its batch, before the added-item batch runs.
                    paymentDialog.savedFlows.clear();
                }
                //加菜
                if(paymentDialog.savedVouchers.size()>0){
                    // The added-item batch always prints as SALE, after any return batch.
                    paymentDialog.billInfo.saleWay = SaleWay.SALE;
                    isSucess = track(paymentDialog.printer.printKitchenOrders(paymentDialog.getContext(), paymentDialog.needPay, paymentDialog.app.isEnabled,
                            paymentDialog.billInfo, paymentDialog.savedVouchers,
                            paymentDialog.savedPays, 0, errorMsg));
                    if (isSucess)
                        SystemClock.sleep(1000L);
                    // 打印厨房汇总单
                    if ("Y".equals(totalKitchenFlag)) {
                        isSucess = track(paymentDialog.printer.printTotalKitchenBill(paymentDialog.getContext(), printAmount, paymentDialog.app.isEnabled, paymentDialog.billInfo,
                                paymentDialog.savedVouchers, paymentDialog.savedPays, errorMsg));
                        if (isSucess)
                            SystemClock.sleep(1000L);
                    }
                    if ("Y".equals(kitchenFlag)) {
                        // 蓝牙打印机
                        if (paymentDialog.printer.getPrinterType() == 2) {
                            if (paymentDialog.activity.bluetoothPrinter == null
                                    || paymentDialog.activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE)
                                // 连接蓝牙打印机
                                paymentDialog.activity.connectBluetoothPrinter();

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

                                msg.what = 102;
                                paymentDialog.handler.sendMessage(msg);
                                return;
                            }
                        }

                        // Unlike the other prints, this one is not followed by a pause.
                        isSucess = track(paymentDialog.printer.printBill(paymentDialog.getContext(), paymentDialog.activity.bluetoothPrinter, printAmount, paymentDialog.app.isEnabled, false, paymentDialog.billInfo,
                                paymentDialog.savedVouchers, paymentDialog.savedPays, errorMsg, true));
                    }
                    paymentDialog.savedVouchers.clear();
                }
                // In the isfetch 0 branch savedItems is cleared without being printed.
                paymentDialog.savedItems.clear();

            }else{
                // 销售或者退货，都打印
                if (SaleWay.RETURN.getCode() == paymentDialog.billInfo.saleWay.getCode())
                    paymentDialog.billInfo.saleWay = SaleWay.RETURN;
                else
                    paymentDialog.billInfo.saleWay = SaleWay.SALE;

                // saleWay has just been reduced to RETURN or SALE, with any other way becoming
                // SALE. Kitchen orders from savedItems print only when kPrinterType is 1, so
                // IsPrintKBill Y alone skips this step.
                if(kprinterType == 1){
                    isSucess = track(paymentDialog.printer.printKitchenOrders(paymentDialog.getContext(), paymentDialog.needPay, paymentDialog.app.isEnabled,
                            paymentDialog.billInfo, paymentDialog.savedItems,
                            paymentDialog.savedPays, 0, errorMsg));
                    if (isSucess)
                        SystemClock.sleep(1000L);
                }

                // 打印厨房汇总单
                if ("Y".equals(totalKitchenFlag)) {
                    isSucess = track(paymentDialog.printer.printTotalKitchenBill(paymentDialog.getContext(), printAmount, paymentDialog.app.isEnabled, paymentDialog.billInfo,
                            paymentDialog.savedItems, paymentDialog.savedPays, errorMsg));
                    if (isSucess)
                        SystemClock.sleep(1000L);
                }
                if ("Y".equals(kitchenFlag)) {
                    // 蓝牙打印机
                    if (paymentDialog.printer.getPrinterType() == 2) {
                        if (paymentDialog.activity.bluetoothPrinter == null
                                || paymentDialog.activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_NONE)
                            // 连接蓝牙打印机
                            paymentDialog.activity.connectBluetoothPrinter();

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

                            msg.what = 102;
                            paymentDialog.handler.sendMessage(msg);
                            return;
                        }
                    }

                    // This printBill uses savedItems and is not followed by a pause.
                    isSucess = track(paymentDialog.printer.printBill(paymentDialog.getContext(), paymentDialog.activity.bluetoothPrinter, printAmount, paymentDialog.app.isEnabled, false, paymentDialog.billInfo,
                            paymentDialog.savedItems, paymentDialog.savedPays, errorMsg, true));
                }

                paymentDialog.savedItems.clear();
            }
        }
        // isSucess holds only the last print's result. printFailed records any earlier failure,
        // so 103 is reported only when every print succeeded.
        if (isSucess && !printFailed) {
            msg.what = 103;
        } else {
            // 打印失败
            msg.what = 104;
            // 返回原因
            msg.obj = errorMsg.toString();
        }
        //流水打印完成，标识清零
        SharedPreferences.Editor editor = fetch.edit();
        // Reset after every run that reaches this point, success or failure. commit writes
        // synchronously on this background thread.
        editor.putInt("isfetch", 1);
        editor.commit();
        //清空缓存数据
        paymentDialog.savedItems.clear();
        // All three dialog lists, the activity's fetchFlows and returnItems, and the static
        // PosMainActivity.savedItems are cleared before posting, so the handler sees empty caches.
        paymentDialog.savedVouchers.clear();
        paymentDialog.savedFlows.clear();
        paymentDialog.activity.fetchFlows.clear();
        paymentDialog.activity.returnItems.clear();
        PosMainActivity.savedItems.clear();

        paymentDialog.handler.sendMessage(msg);
    }
}
