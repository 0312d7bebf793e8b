/*
 * Dialog click listener whose onClick does nothing, for buttons that need no action of their own.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

/**
 * 空实现
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    final LoginFragment owner;

    NoOpClickListener(LoginFragment fragment) {
        owner = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
    }
}
