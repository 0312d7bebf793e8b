/*
 * Click listener that hides the soft keyboard for the owner fragment's window and then performs
 * the activity's back navigation.
 */
package com.taltetro.cloud.pos;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardClickListener implements View.OnClickListener {

    final LoginFragment owner;
    
    HideKeyboardClickListener(LoginFragment loginFragment) {
        owner = loginFragment;
    }

    @Override
    public void onClick(View v) {
        // getView() must be non-null here, as it supplies both the service context and the window
        // token.
        InputMethodManager imm = (InputMethodManager)owner.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getView().getWindowToken(), 0);
        owner.mainActivity.onBackPressed();
    }

}
