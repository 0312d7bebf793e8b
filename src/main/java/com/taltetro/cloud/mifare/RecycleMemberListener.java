/*
 * On confirmation, shows progress, sets manager.data to an empty array and mode to 3, then starts
 * a CardReadTask, whose mode 3 branch restores the card. Both fields are set before startReading
 * because the task reads them when it runs.
 */
package com.taltetro.cloud.mifare;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import java.io.UnsupportedEncodingException;

final class RecycleMemberListener implements DialogInterface.OnClickListener {

    RecycleMemberListener(RfCardManager manager) {
        this.manager = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        manager.recycleThread = new Thread(manager.cardTask);
        ProgressUtil.showProgress(manager.context, R.string.tip_recycle_member_card_state_msg);
        try {
            manager.data = "".getBytes("UTF-8");
            manager.mode = 3;
            manager.startReading();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    final RfCardManager manager;
}
