/*
 * Click listener for the cancel button: it finishes the PassCodeActivity and leaves without
 * submitting any password change.
 */
package com.taltetro.cloud.pos;

import android.view.View;

// 取消按鈕触发事件类
final class PassCodeCancelListener implements View.OnClickListener {
    final PassCodeActivity activity;

    PassCodeCancelListener(PassCodeActivity passCodeActivity) {
        this.activity = passCodeActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
