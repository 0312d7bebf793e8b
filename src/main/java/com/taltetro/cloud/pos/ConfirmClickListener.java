/*
 * Dialog button listener that dismisses the progress indicator and asks the fragment's main
 * activity to start a download with the stored text and number.
 */
package com.taltetro.cloud.pos;

import android.content.DialogInterface;

import com.taltetro.cloud.pos.util.ProgressUtil;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final LoginFragment fragment;
    private final String message;
    private final int which;

    ConfirmClickListener(LoginFragment loginFragment, String packageName, int i) {
        fragment = loginFragment;
        message = packageName;
        which = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        ProgressUtil.dismiss();
        // The stored text comes from the constructor's packageName argument.
        fragment.mainActivity.startDownload(message, which);
    }
}
