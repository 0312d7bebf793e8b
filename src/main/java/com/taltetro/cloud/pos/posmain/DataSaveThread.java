/*
 * Copies each sale line's discount type, price and amount into its bak fields and writes the line
 * back to the database, then posts what 10 to mainHandler.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;

final class DataSaveThread extends Thread {

    final PosMainActivity activity;

    DataSaveThread(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            for (SaleFlow flow : activity.saleItems) {
                flow.bakDiscountType = flow.discountType;
                flow.bakSalePrice = flow.price;
                flow.bakSaleMoney = flow.amount;
                PosDatabase.updateSaleFlow(flow);
            }
        } catch (Exception e) {
            // An exception stops the loop, so later lines keep their old bak values, and 1002 is
            // posted with the exception text.
            e.printStackTrace();
            System.err.println(e);
            Message message2 = activity.mainHandler.obtainMessage();
            message2.what = 1002;
            message2.obj = e.toString();
            activity.mainHandler.sendMessage(message2);
        }
        // What 10 is posted after both outcomes, so a failure reaches the handler as 1002 followed
        // by 10.
        Message message = activity.mainHandler.obtainMessage();
        message.what = 10;
        activity.mainHandler.sendMessage(message);
    }
}
