/*
 * Prints a test bill on a background thread through whichever printer type the settings select,
 * then reports success or failure with a toast.
 */
package com.taltetro.cloud.pos;

import android.util.Log;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.print.BaiFuPrinter;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.print.JieBaoPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * host and port are used only by the network printer type.
 */
final class PrintTestThread extends Thread {

    PrintTestThread(SettingActivity activity, String host, String port) {
        this.activity = activity;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        // Collects failure text from PrintManager2.printBill for the failure toast; the printer
        // type 8 branch never passes it on, so there it stays empty.
        StringBuilder message = new StringBuilder();
        try {

            // The sample bill uses fixed values (sale money 90, paid 90, change 10) plus the
            // current time, and buildSampleBill fills the item and payment lists.
            BillInfo b = new BillInfo();
            ArrayList siList = new ArrayList<>();
            ArrayList pfList = new ArrayList<>();
            b.cardNo = "牌号:80";
            b.billNo = "201212060001";
            b.saleWay = SaleWay.SALE;
            b.operatorCode = "1001";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            b.operDate = DateUtil.formatNow(format);
            b.saleMoney = 90;
            b.realPay = 90;
            b.change = 10;
            b.memberInfo.id = 1L;
            b.memberInfo.memberName = "李某某";
            activity.buildSampleBill(siList, pfList);

            // Type 8 prints via BaiFuPrinter, type 9 via JieBaoPrinter, and every other type goes
            // through PrintManager2 after a port is chosen.
            if (SettingActivity.printerType == 8) {
                BaiFuPrinter baifuPrinter = new BaiFuPrinter(activity.appContext, b, siList, pfList);
                boolean printResult;
                try {
                    printResult = baifuPrinter.print();
                } finally {
                    baifuPrinter.close();
                }
                if (!printResult) {
                    ToastUtil.showMessage(activity.getString(R.string.Failure) + "\n" + message.toString(), activity, 1);
                } else {
                    ToastUtil.showMessage(activity.getString(R.string.Success), activity, 3);
                }

            } else if (SettingActivity.printerType == 9) {
                // This branch shows no success or failure toast; only an exception produces one.
                JieBaoPrinter jbPrinter = new JieBaoPrinter(activity);
                jbPrinter.markAsPrinted();
                jbPrinter.payAmount = 90.0;
                jbPrinter.printBillFull(b, siList, pfList);
            } else {

                PrintManager2 pm = new PrintManager2();
                String portStr;
                int baudRateInt;
                // Types other than 1, 2, 3 and 6 select no port before printBill runs.
                switch (SettingActivity.printerType) {
                    case 1:

                        pm.useNetworkPrinter(host, port);
                        break;
                    case 2:
                        // Bluetooth prints only when already connected; otherwise a what-2 message
                        // carrying a prompt string goes to bluetoothHandler and the thread ends
                        // without printing.
                        if ((activity.bluetoothPrinter != null) && (activity.bluetoothPrinter.getState() == BluetoothPrinter.STATE_CONNECTED))
                            pm.useBluetoothPrinter();
                        else {
                            activity.bluetoothHandler.sendMessage(activity.bluetoothHandler.obtainMessage(2, activity.getResources().getString(R.string.posmain_Message0019)));
                            return;
                        }

                        break;
                    case 6:
                        // Without a pending USB device no port is set, and printBill still runs.
                        if (activity.pendingUsbDevice != null) {
                            pm.useUsbPrinter(activity.pendingUsbDevice);
                        }
                        break;
                    case 3:
                        portStr = activity.printerBaudrate;
                        // The baud rate text is parsed with parseIntSafe before the serial port at
                        // serialPortIndex is opened.
                        baudRateInt = CommonUtils.parseIntSafe(portStr);
                        Log.i("SettingActivity", "------------------------port=" + activity.serialPortIndex + " rate=" + baudRateInt);
                        pm.useSerialPrinter(activity.serialPortIndex, baudRateInt);
                        break;
                }

                if (!pm.printBill(activity, activity.bluetoothPrinter, b.saleMoney, false, false, b, siList, pfList, message, false)) {
                    ToastUtil.showMessage(activity.getString(R.string.Failure) + "\n" + message.toString(), activity, 1);
                } else {
                    ToastUtil.showMessage(activity.getString(R.string.Success), activity, 3);
                }
            }
        } catch (Exception e) {
            // An exception from any branch ends up as a toast showing its message.
            ToastUtil.showMessage(e.getMessage(), activity, 3);
        }
    }

    final SettingActivity activity;
    private final String host;
    private final String port;
}
