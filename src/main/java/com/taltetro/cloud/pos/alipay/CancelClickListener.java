/*
 * Click listener that cancels its owner PayDialog.
 */
package com.taltetro.cloud.pos.alipay;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final PayDialog owner;
    
    CancelClickListener(PayDialog caller) {
        owner = caller;
    }
    @Override
    public final void onClick(View arg0) {
	    // cancel() also dismisses the dialog and notifies any cancel listener set on it.
	    owner.cancel();
    }
}
