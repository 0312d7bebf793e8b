/*
 * Click listener for the wait dialog's cancel button that ignores fast repeat clicks, hides the
 * button and then calls cancelPayment.
 */
package com.taltetro.cloud.pos.alipay;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class WaitDialogCancelListener implements View.OnClickListener {

    final AliPayWaitDialog dialog;
    
    WaitDialogCancelListener(AliPayWaitDialog ins) {
        dialog = ins;
    }

    @Override
	public void onClick(View arg0) {
        // check double click
        if (ClickGuard.isFastClick()) {
            return;
        }
        dialog.cancelButton.setVisibility(View.INVISIBLE);
        dialog.cancelPayment();
	}

}
