/*
 * Background step that stores the current bill number and then either commits the bill or parks it
 * as pending with a minute-precision timestamp. Any exception becomes a message on mainHandler
 * with what 1002 and the exception text.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.DateUtil;

import java.text.SimpleDateFormat;

class DataLoadThread extends Thread {

    final PosMainActivity activity;

    DataLoadThread(PosMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            // 更新单号
            PosDatabase.updateBillNo(activity.billNo);
            // The bill is committed only when debug mode and combinedCounts are both on; in every
            // other case it goes to pending.
            if (ApplicationExt.isDebugMode && activity.app.combinedCounts) {
                // 合单付款
                activity.commitBill();
            } else {
                // 保存待处理单据
                String dateTime = DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
                activity.saveBillToPending(dateTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg1002 = new Message();
            msg1002.what = 1002;
            msg1002.obj = e.toString();
            activity.mainHandler.sendMessage(msg1002);
        }
    }
}
