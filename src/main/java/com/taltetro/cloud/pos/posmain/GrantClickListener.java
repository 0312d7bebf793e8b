/*
 * Grant button handler that, after a fast-click guard, shows a progress dialog and starts a
 * GrantThread with the trimmed operator code and password.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class GrantClickListener implements View.OnClickListener {
    final GrantDialog dialog;

    GrantClickListener(GrantDialog grantDialog) {
        this.dialog = grantDialog;
    }

    @Override
    public void onClick(View v) {
        if (!ClickGuard.isFastClick()) {
            try {
                // A non-null progressDialog means a request is already running, so repeated taps
                // start no second thread. GrantHandler resets the field through dismissProgress
                // when a result arrives.
                if (this.dialog.progressDialog == null) {
                    this.dialog.showProgress(this.dialog.getContext().getString(R.string.ProgressMessageWait));
                    new GrantThread(this.dialog, this.dialog.operatorInput.getText().toString().trim(), this.dialog.passwordInput.getText().toString().trim()).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(this.dialog.getContext(), e.toString(), 3);
            }
        }
    }
}
