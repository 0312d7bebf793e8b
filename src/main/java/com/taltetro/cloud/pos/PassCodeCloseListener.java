/*
 * Click listener for the close button: it finishes the PassCodeActivity, so the screen shuts
 * without sending a password change.
 */
package com.taltetro.cloud.pos;

import android.view.View;

// 关闭按鈕触发事件类
final class PassCodeCloseListener implements View.OnClickListener {
    final PassCodeActivity activity;

    PassCodeCloseListener(PassCodeActivity passCodeActivity) {
        this.activity = passCodeActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }

}
