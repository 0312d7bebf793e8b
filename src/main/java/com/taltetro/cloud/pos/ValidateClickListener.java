/*
 * Click listener that starts a login through LoginFragment.runDoLogin(owner, false), dropping
 * clicks that ClickGuard reports as too fast.
 */
package com.taltetro.cloud.pos;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class ValidateClickListener implements View.OnClickListener {

    final LoginFragment owner;

    ValidateClickListener(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
	public void onClick(View arg0) {
        // check double click
        if (ClickGuard.isFastClick()) {
            return;
        }
        LoginFragment.runDoLogin(owner, false);
	}

}
