/*
 * Confirms the binding dialog: reads the trimmed code from the dialog's input_validate_code field,
 * stores it on UserBindView as pendingUrlParam, shows the wait indicator and starts the binding
 * request.
 */
package com.taltetro.cloud.pos.customview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 绑定
 */
final class BindCodeConfirmListener implements DialogInterface.OnClickListener {
    final UserBindView userBindView;

    BindCodeConfirmListener(UserBindView view) {
        this.userBindView = view;
    }

    public final void onClick(DialogInterface dialog, int id) {
        EditText text = (EditText) ((AlertDialog) dialog).findViewById(R.id.input_validate_code);
        // Stored before the request because UserBindHandler branches on whether pendingUrlParam is
        // empty, and it dismisses the indicator shown here.
        this.userBindView.pendingUrlParam = text.getText().toString().trim();
        ProgressUtil.show(this.userBindView.getContext(), R.string.ProgressMessageWait);
        this.userBindView.bindingRequester.requestBinding(this.userBindView.bindingInfo, this.userBindView.apiUrl, this.userBindView.pendingUrlParam);
    }
}
