/*
 * Key listener for the login fields. Enter or numpad Enter calls runDoLogin(owner, false) unless
 * ClickGuard reports a fast repeat.
 */
package com.taltetro.cloud.pos;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

/**
 * Enter键监听
 */
final class EnterKeyHandler implements View.OnKeyListener {

    final LoginFragment owner;

    EnterKeyHandler(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter is always consumed, even when the repeat is dropped. Other keys return false and
        // go on to default handling.
        boolean handled = false;
        // The event action is not checked, so both the down and the up event of one press reach
        // this test.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER){
            Log.v("enter键",""+keyCode);
            if (ClickGuard.isFastDoubleClick()) {
                handled = true;
			} else {
				LoginFragment.runDoLogin(owner, false);
                handled = true;
			}
        }
        return handled;
    }
}
