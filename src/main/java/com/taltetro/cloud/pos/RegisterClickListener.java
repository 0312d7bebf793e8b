/*
 * Opens the account registration page in an external browser.
 */
package com.taltetro.cloud.pos;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class RegisterClickListener implements View.OnClickListener {

    final LoginFragment owner;

    RegisterClickListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }

        // Builds an ACTION_VIEW intent for the registration address.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse("http://passport.cloudpos.example/Account/Register");
        intent.setData(uri);
        try {
            // startActivity throws when no app can handle the intent. In that case the stack trace
            // is printed and a toast says there is no browser.
            owner.getActivity().startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.show(owner.getActivity().getResources().getString(R.string.warning_do_not_have_browser), owner.getActivity(), 1);
        }
    }
}
