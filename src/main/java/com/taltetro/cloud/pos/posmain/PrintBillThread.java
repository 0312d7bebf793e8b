/*
 * Prints kitchen output for a bill on a background thread and reports the result to
 * messageHandler. It stamps the bill's operation time, prints the kitchen orders with the sale
 * amount, pauses, then prints the total kitchen bill. Only the total bill's result chooses the
 * reply.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.os.SystemClock;

import com.taltetro.cloud.pos.model.BillInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

final class PrintBillThread extends Thread {
    PrintBillThread(final FetchBillDialog owner, final BillInfo bill) {
        this.owner = owner;
        this.bill = bill;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        StringBuilder stringbuilder = new StringBuilder();
        double orderAmount = bill.saleMoney;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String operDate = sd.format(new Date());
        bill.operDate = operDate;
        owner.printer.printKitchenOrders(owner.context, orderAmount,
                owner.app.taxIncluded, bill, bill.saleFlowList, bill.payFlowList, 0, stringbuilder);
        // This 500 ms pause sits between the two jobs sent to the same printer.
        SystemClock.sleep(500L);
        boolean printsuccess = owner.printer.printTotalKitchenBill(owner.context, 0,
                owner.app.taxIncluded, bill, bill.saleFlowList, null, stringbuilder);
        // A failure carries the reasons that both jobs appended to the shared builder.
        if (printsuccess) {
            msg.what = 103;
        } else {
            msg.what = 104;
            msg.obj = stringbuilder.toString();
        }
        // printed follows whether a mobile order is selected, not whether printing worked.
        if (owner.isMobileOrderSelected()) {
            owner.printed = true;
        } else {
            owner.printed = false;
        }
        owner.messageHandler.sendMessage(msg);
    }

    private final BillInfo bill;
    final FetchBillDialog owner;
}
