package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class ClearClickListener implements View.OnClickListener {

    final LoginFragment owner;

    ClearClickListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A double click is ignored. Otherwise all three fields are cleared before access$2100 is
        // called with true.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        owner.tenantCodeEdit.setText("");
        owner.operatorEdit.setText("");
        owner.passwordEdit.setText("");
        LoginFragment.access$2100(owner, true);
    }
}
