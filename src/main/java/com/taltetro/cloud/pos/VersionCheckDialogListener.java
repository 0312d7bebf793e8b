/*
 * A dialog click listener that does nothing for any button. It only holds the
 * VersionCheckClickListener passed to it.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

/**
 * 网络提示的对话框回调事件，为空
 */
final class VersionCheckDialogListener implements DialogInterface.OnClickListener {
    final VersionCheckClickListener owner;
    VersionCheckDialogListener(VersionCheckClickListener owner_) {
        this.owner = owner_;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //无需处理
    }
}
