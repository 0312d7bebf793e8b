/*
 * Prints a sample kitchen summary to a network kitchen printer on a background thread and reports
 * the result with a toast.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

final class PrintTicketThread extends Thread {

    PrintTicketThread(SettingActivity activity, String host, String port) {
        this.activity = activity;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        // printKitchenSummary fills this with failure details, which are appended to the failure
        // toast.
        StringBuilder message = new StringBuilder();
        try {

            // The sample bill carries fixed values, with sale money 90.0 and a card label, plus
            // the current time; buildSampleBill fills the item and payment lists.
            BillInfo b = new BillInfo();
            ArrayList siList = new ArrayList<>();
            ArrayList pfList = new ArrayList<>();
            b.billNo = "201212060001";
            b.saleWay = SaleWay.SALE;
            b.saleMoney = 90.0;
            b.cardNo = "牌号:68";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            b.operDate = DateUtil.formatNow(format);
            b.operatorCode = "1001";

            activity.buildSampleBill(siList, pfList);

            PrintManager2 pm = new PrintManager2();
            // Unlike the test print, the printer type setting plays no part: host and port always
            // go to the kitchen network printer.
            pm.useKitchenNetworkPrinter(host, port);
            if (!pm.printKitchenSummary(activity, b.saleMoney, b, siList, pfList, message)) {
                ToastUtil.showMessage(activity.getString(R.string.Failure) + "\n" + message.toString(), activity, 1);
            } else {
                ToastUtil.showMessage(activity.getString(R.string.Success), activity, 3);
            }
        } catch (Exception e) {
            // Any exception thrown while building or printing is shown as a toast with its
            // message.
            ToastUtil.showMessage(e.getMessage(), activity, 3);
        }
    }

    final SettingActivity activity;
    private final String host;
    private final String port;
}
