package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * Button listener for the RetryHandler error dialog; its click does nothing, and it keeps the
 * handler only as a reference.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final RetryHandler handler;

    DismissClickListener2(RetryHandler retryHandler) {
        this.handler = retryHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
