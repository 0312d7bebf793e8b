/*
 * Makes a button square by copying its layout height into its width; as a Runnable it can be
 * posted to run after the button exists.
 */
package com.taltetro.cloud.pos;

import android.view.ViewGroup;
import android.widget.Button;

final class SquareButtonRunnable implements Runnable {

    final PassCodeActivity activity;
    private final Button button;

    SquareButtonRunnable(PassCodeActivity passCodeActivity, Button button) {
        this.activity = passCodeActivity;
        this.button = button;
    }


    @Override
    public final void run() {
        ViewGroup.LayoutParams lpButton = button.getLayoutParams();
        lpButton.width = lpButton.height;
        button.setLayoutParams(lpButton);
    }
}
