/*
 * Background thread that either submits the finished bill to the server or keeps it on the device.
 * It first stores the activity's bill number and sets ApplicationExt.isReady. The bill is
 * submitted through commitBill with saleFlag 2 only when ApplicationExt.isDebugMode is true and
 * the testconnection ping succeeds. Otherwise it is saved locally, saleFlag is set to 1 and
 * printing is prepared.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

final class NetworkCheckThread extends Thread {

    final PaymentDialog paymentDialog;

    NetworkCheckThread(PaymentDialog paymentDialog) {

        this.paymentDialog = paymentDialog;
    }

    @Override
    public final void run() {
        try {
            //修改单号为当前最新单号
            PosDatabase.updateBillNo(this.paymentDialog.activity.billNo);
            ApplicationExt.isReady = true;
            //APP网络连接状态
            Boolean hasNetwork = ApplicationExt.isDebugMode;

            //测试服务器连接
            Boolean tableAccessNetwork = HttpApi.pingServer(paymentDialog.app.serverUrl + "api/clientsystem/testconnection");
            LogUtil.info("------网络情况：" + hasNetwork);
            // Both Boolean values are unboxed here; either one being false sends the bill down the
            // local path.
            if (hasNetwork && tableAccessNetwork) {

                //发送後台標識
                paymentDialog.saleFlag = 2;
                Log.e("PosPaymentDialog", "-------------------现在在pos提交" + paymentDialog.activity.saleBill.billNo);
                PaymentDialog.commitBill(paymentDialog);
            } else {
                //本地保存单据
                paymentDialog.saveBillLocally();
                SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // prepareBillForPrint gets the device time here in yyyy-MM-dd HH:mm:ss form,
                // whereas BillQueryThread3 passes the server's OperDate.
                final String curTime = simpledateformat.format(new Date());
                paymentDialog.saleFlag = 1;
                paymentDialog.prepareBillForPrint(curTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from updateBillNo before isReady was set, posts 1002 with
            // the exception text and clears isReady.
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.toString();

            paymentDialog.handler.sendMessage(msg);
            ApplicationExt.isReady = false;
        }
    }
}
