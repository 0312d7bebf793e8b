/*
 * Print button handler that runs confirmDeletePayments on the dialog. It then starts the fetch
 * thread only when the isfetch preference is 0 and kPrinterType parses to 1.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CommonUtils;

final class PrintButtonClickListener implements View.OnClickListener {

    final PaymentDialog paymentDialog;


    PrintButtonClickListener(PaymentDialog dialog) {
        paymentDialog = dialog;
    }

    @Override
    public final void onClick(View view) {

        //打印付款单
        PaymentDialog.confirmDeletePayments(paymentDialog);

        SharedPreferences fetch = paymentDialog.app.getSharedPreferences("isfetch", Context.MODE_PRIVATE);
        // A missing isfetch reads as 1, so the extra thread starts only after 0 has been stored;
        // PrintThread later resets the value to 1.
        int isfetch = fetch.getInt("isfetch", 1);
        if (isfetch == 0 && CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType", "0")) == 1) {
            //打印厨房单
            PaymentDialog.startFetchThread(paymentDialog);
        }

    }

}
