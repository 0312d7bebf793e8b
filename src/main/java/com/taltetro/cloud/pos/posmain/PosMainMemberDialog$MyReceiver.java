/*
 * Forwards swipe-card broadcasts to the owning dialog as a Message with what 10 and the card info
 * as obj, so the card is handled through the dialog's handler.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.taltetro.cloud.mifare.SwipeMemberCardService;

public class PosMainMemberDialog$MyReceiver extends  BroadcastReceiver {

	    final PosMainMemberDialog dialog;

	    public PosMainMemberDialog$MyReceiver(PosMainMemberDialog dialog) {
	        super();
	        this.dialog = dialog;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Message msg = new Message();
	        // Only SWIPE_CARD is forwarded; the open and close actions the dialog also registers
	        // for are ignored here.
	        if (intent.getAction().equals("pos.hardware.SWIPE_CARD")) {
	            msg.what = 10;
	            msg.obj = SwipeMemberCardService.getCardInfo(intent);
	            System.err.println("getReceiverData" + SwipeMemberCardService.getCardInfo(intent));
	            dialog.handler.sendMessage(msg);
	        }
	    }
	}
