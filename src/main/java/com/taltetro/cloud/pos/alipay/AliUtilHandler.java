/*
 * Handler that, for codes 1001 and 1002, shows a confirm dialog with the pay-failed text whose yes
 * and no buttons run RetryClickListener and CancelDismissListener; other codes are dropped.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class AliUtilHandler extends Handler {
    final AliUtil owner;
	
	AliUtilHandler(AliUtil ins) {
	    owner = ins;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
	     case 1001:
	     case 1002:
	    	    String message = owner.context.getString(R.string.pospay_alipay_failed);
			ToastUtil.showConfirm(owner.context, message, 3, R.string.YES, R.string.NO,
					new RetryClickListener(this), new CancelDismissListener(this));
			break;
        }
    }
}
