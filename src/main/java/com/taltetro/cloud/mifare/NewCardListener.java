/*
 * On confirmation, shows a progress dialog, stores the UTF-8 bytes of cardNo in manager.data, sets
 * mode 2 and starts a CardReadTask through startReading. Data and mode must be set before
 * startReading, because the new task reads both when it runs.
 */
package com.taltetro.cloud.mifare;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import java.io.UnsupportedEncodingException;

final class NewCardListener implements DialogInterface.OnClickListener {
    final RfCardManager manager;
    private final String cardNo;

    NewCardListener(RfCardManager manager, String cardNo) {
        this.manager = manager;
        this.cardNo = cardNo;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ProgressUtil.showProgress(manager.context, R.string.tip_new_member_card_state_msg);
        try {
            manager.data = cardNo.getBytes("UTF-8");
            manager.mode = 2;
            manager.writeThread = new Thread(manager.cardTask);
            manager.startReading();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
