/*
 * Turns GrantThread results into UI actions. For what 1000 it logs the authorisation naming the
 * current and the authorising user, clears the progress, notifies the listener and closes the
 * dialog. For 1001 and 1002 it clears the progress and shows msg.obj as a toast.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ToastUtil;

final class GrantHandler extends Handler {
    final GrantDialog dialog;

    GrantHandler(GrantDialog grantDialog) {
        this.dialog = grantDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                // The log names the logged-in user from ApplicationExt and the operator typed into
                // the dialog, both read when the message arrives.
                String processer = ((ApplicationExt) this.dialog.getContext().getApplicationContext()).username;
                String inputUser = this.dialog.operatorInput.getText().toString();
                LogUtil.saveOperationLog("授权", null, null, 0.0d, 0.0d, null, String.format("%s 操作权限授权!授权人:%s", processer, inputUser), inputUser);
                this.dialog.dismissProgress();
                if (this.dialog.listener != null) {
                    this.dialog.listener.onGranted();
                }
                this.dialog.dismiss();
                break;
            case 1001:
            case 1002:
                this.dialog.dismissProgress();
                ToastUtil.show(this.dialog.getContext(), String.valueOf(msg.obj), 3);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
