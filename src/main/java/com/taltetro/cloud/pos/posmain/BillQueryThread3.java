/*
 * Background thread that asks the server's api/clientbill/billcheckquery endpoint, with tenant,
 * about one bill number. When the response holds a Bill, its OperDate goes to prepareBillForPrint.
 * When Bill is absent or null, message 1002 with a single space is posted to the dialog handler. A
 * null response does nothing.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;

import org.json.JSONObject;

final class BillQueryThread3 extends Thread {

    private final String billNo;

    final PaymentDialog paymentDialog;

    BillQueryThread3(PaymentDialog paymentDialog, String billNo) {

        this.paymentDialog = paymentDialog;
        this.billNo = billNo;
    }

    @Override
    public final void run() {

        try {

            // Incremented before the request, so an attempt counts even when the request throws.
            paymentDialog.queryIndex++;
            JSONObject request = HttpApi.buildCommonParams();
            request.put("BillNo", billNo);
            JSONObject resp = HttpApi
                    .requestWithTenant(paymentDialog.getContext(), "api/clientbill/billcheckquery", request, paymentDialog.handler);

            if (resp != null) {
                LogUtil.info("单据查询----> " + resp.toString());
                if (!resp.isNull("Bill")) {

                    JSONObject bill = resp.getJSONObject("Bill");
                    String operDate = bill.getString("OperDate");
                    paymentDialog.prepareBillForPrint(operDate);

                } else {
                    paymentDialog.handler.sendMessage(paymentDialog.handler.obtainMessage(1002, " "));
                }
            }
        } catch (Exception e) {
            // Exceptions, including a Bill without OperDate, are only printed and no message is
            // posted.
            e.printStackTrace();
        }

    }
}
