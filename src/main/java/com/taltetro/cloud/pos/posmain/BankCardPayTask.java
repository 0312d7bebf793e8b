/*
 * Runs one bank card transaction through the payment service on the activity's data source and
 * reports the outcome to the activity's message handler. run clears the activity's bill map and
 * checks that the bank card application is installed. It then builds a JSON request holding this
 * app's package name and the amount, and calls sale, voidSale or refund according to the
 * transaction type. A reply category of "C" or "F" sends message 2, and "A" stores the reference
 * and amount and sends message 1. A null reply, a remote error or an unreadable reply goes through
 * postFailure, which also sends message 2.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.pm.PackageManager;
import android.os.Message;
import android.os.RemoteException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltetro.cloud.pos.pax.PaxUtil;
import com.taltetro.cloud.pos.pax.TransType;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class BankCardPayTask implements Runnable {

    /**
     * Shared with PayResultHandler: the result fields are written here before a message is sent,
     * so the handler reads them when it runs.
     */
    final PosMainActivity activity;

    /**
     * Sent unchanged as the transAmount string of the request.
     */
    private final String amount;

    private final TransType transType;

    BankCardPayTask(PosMainActivity activity, String amount, TransType transType) {
        this.activity = activity;
        this.amount = amount;
        this.transType = transType;
    }

    @Override
    public final void run() {
        try {
            // A fresh map on each run keeps codes from an earlier transaction out of this one; it
            // stays empty when the run stops before the reply is parsed.
            activity.billMap = new HashMap<>();
            if (!PaxUtil.isAppInstalled(activity.context, "com.pax.cup")) {
                // Nothing is sent to the service and no message is posted on this path, so the
                // payment listener gets neither a result nor an error.
                ToastUtil.showTip("请先安装银行卡应用", activity, 1);
            } else {
                // The appId sent is this app's own package name, read back from the package
                // manager.
                String mPackageName = activity.context.getPackageManager().getPackageInfo(activity.context.getPackageName(), 0).packageName;
                JSONObject sendData = new JSONObject();
                sendData.put("appId", mPackageName);
                sendData.put("transAmount", amount);

                String json = sendData.toString();
                String result = null;
                // Only TRANS_SALE, TRANS_SALE_VOID and TRANS_REFUND issue a call; every other type
                // leaves result null and ends in postFailure.
                switch (transType) {
                    case TRANS_TOP:
                        break;
                    case TRANS_SALE:
                        result = activity.dataSource.getService().sale(json);
                        break;
                    case TRANS_AUTHCMNOTICE:
                        break;
                    case TRANS_SALE_REV:
                        break;
                    case TRANS_AUTHCM_REV:
                        break;
                    case TRANS_SALE_VOID:
                        result = activity.dataSource.getService().voidSale(json);
                        break;
                    case TRANS_SALE_VOID_REV:
                        break;
                    case TRANS_AUTHCM_VOID:
                        break;
                    case TRANS_AUTHCM_VOID_REV:
                        break;
                    case TRANS_REFUND:
                        result = activity.dataSource.getService().refund(json);
                        break;
                    case TRANS_QUE:
                        break;
                    default:
                        break;
                }
                if (result == null) {
                    postFailure();
                    return;
                }
                // getString throws JSONException when any of the three keys is absent, and that
                // exception is routed to postFailure.
                JSONObject jsonObject = new JSONObject(result);
                String respCategory = jsonObject.getString("respCategory");
                String respCode = jsonObject.getString("respCode");
                String respDesc = jsonObject.getString("respDesc");
                activity.billMap.put("respCode",respCode);
                activity.billMap.put("respDesc",respDesc);
                System.out.println(result.toString());
                // A category other than "A", "C" or "F" stores the codes in billMap but posts no
                // message.
                if ("C".equals(respCategory) || "F".equals(respCategory)) {
                    activity.lastCardNo = jsonObject.getString("respDesc");
                    // The message is taken from and sent to the same handler, so PayResultHandler
                    // case 2 passes lastCardNo to onPayError.
                    Message message = activity.messageHandler.obtainMessage();
                    message.what = 2;
                    activity.messageHandler.sendMessage(message);

                } else if ("A".equals(respCategory)) {
                    activity.lastAmount = jsonObject.getString("referNo");
                    // transAmount is read as an int and divided by 100.0, so a reply of 1250 gives
                    // totalAmountValue 12.5.
                    activity.totalAmountValue = jsonObject.getInt("transAmount") / 100.0;
                    Message message = activity.messageHandler.obtainMessage();
                    message.what = 1;
                    activity.messageHandler.sendMessage(message);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            postFailure();
        } catch (JSONException e) {
            e.printStackTrace();
            postFailure();
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged here: this path posts no message.
            e.printStackTrace();
        }
    }

    /**
     * Puts the localized failure text in lastCardNo and posts message 2, which PayResultHandler
     * turns into onPayError with that text.
     */
    private void postFailure() {
        activity.lastCardNo = activity.context.getString(R.string.pospay_alipay_failed);
        Message message = activity.messageHandler.obtainMessage();
        message.what = 2;
        activity.messageHandler.sendMessage(message);
    }
}
