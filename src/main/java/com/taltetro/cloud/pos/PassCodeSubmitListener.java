/*
 * Checks the password form before asking the activity to submit it. Repeated fast clicks are
 * ignored, then the old, new and confirm fields are checked in that order.
 */
package com.taltetro.cloud.pos;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.rpos.R;

// 确定按鈕触发事件类
final class PassCodeSubmitListener implements View.OnClickListener {
    final PassCodeActivity activity;

    PassCodeSubmitListener(PassCodeActivity passCodeActivity) {
        this.activity = passCodeActivity;
    }

    @Override
    public final synchronized void onClick(View view) {
        if (!ClickGuard.isFastClick()) {
            String oldPass, newPass, confirmPass;
            // 輸入驗證
            oldPass = activity.oldPassEdit.getText().toString().trim();
            // Inputs are trimmed, so a field of only spaces counts as empty; the first empty field
            // gets focus and nothing is sent.
            if (oldPass.length() == 0) {
                activity.oldPassEdit.requestFocus();
                return;
            }
            newPass = activity.newPassEdit.getText().toString().trim();
            confirmPass = activity.confirmPassEdit.getText().toString().trim();
            if (newPass.length() == 0) {
                activity.newPassEdit.requestFocus();
                return;
            }
            if (confirmPass.length() == 0) {
                activity.confirmPassEdit.requestFocus();
                return;
            }
            // Both fields are filled at this point; a mismatch such as "abc1" against "abc2" only
            // shows a toast and keeps the input.
            if (!confirmPass.equals(newPass)) {
                Toast.makeText(activity, R.string.MsgPassCodeCofirm, Toast.LENGTH_SHORT).show();
                return;
            }
            activity.submitPassword();
            return;
        }
    }
}
