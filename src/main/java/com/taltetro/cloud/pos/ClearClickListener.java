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
        // A double click is ignored. Otherwise all three fields are cleared before runDoLogin is
        // called quietly, which only moves the focus to the first empty field.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        owner.tenantCodeEdit.setText("");
        owner.operatorEdit.setText("");
        owner.passwordEdit.setText("");
        LoginFragment.runDoLogin(owner, true);
    }
}
