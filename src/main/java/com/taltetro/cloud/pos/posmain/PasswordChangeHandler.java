/*
 * Reacts to password-change results for ChangePasswordDialog: on success it closes the progress
 * view and the dialog and tells the caller that the mode names, message 1000 only closes the
 * progress view, and messages 1001 and 1002 show the message text.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PasswordChangeHandler extends Handler {
    final ChangePasswordDialog dialog;

    PasswordChangeHandler(ChangePasswordDialog changePasswordDialog) {
        this.dialog = changePasswordDialog;
    }

    @Override
    public final void handleMessage(Message message) {
        ProgressUtil.setContext(this.dialog.context);
        switch (message.what) {
            case 15:
                ProgressUtil.dismiss();
                this.dialog.dismiss();
                // Mode 0 notifies valueCardDialog, mode 2 notifies memberDialog, and any other
                // mode shows only a success toast.
                if (this.dialog.mode == 0) {
                    this.dialog.valueCardDialog.onPasswordChanged();
                    return;
                } else if (this.dialog.mode == 2) {
                    this.dialog.memberDialog.onPasswordChanged();
                    return;
                } else {
                    ToastUtil.showMessage(this.dialog.context, this.dialog.context.getString(R.string.changepwdsuccess), 0);
                    return;
                }
            case 1000:
                ProgressUtil.dismiss();
                return;
            case 1001:
            // Unlike cases 15 and 1000, these cases do not call ProgressUtil.dismiss; they only
            // toast obj's text.
            case 1002:
                ToastUtil.showMessage(this.dialog.context, message.obj.toString(), 3);
                return;
            default:
                return;
        }
    }
}
