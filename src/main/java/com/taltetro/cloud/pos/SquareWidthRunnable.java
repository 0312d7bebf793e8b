/*
 * Runnable that makes a button square by setting its layout width to its layout height.
 */
package com.taltetro.cloud.pos;

import android.view.ViewGroup;
import android.widget.Button;

final class SquareWidthRunnable implements Runnable {
    private final Button button;

    final LoginFragment owner;
    
    SquareWidthRunnable(LoginFragment loginFragment, Button button) {
        owner = loginFragment;
        this.button = button;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        // Copies the layout-param value, so a MATCH_PARENT or WRAP_CONTENT height becomes the
        // width too.
        params.width = params.height;
        button.setLayoutParams(params);
    }
}
