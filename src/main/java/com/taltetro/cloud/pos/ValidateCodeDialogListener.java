/*
 * When the validation-code dialog is confirmed, reads the code from its input field and stores it
 * as activity.bindingId. It then shows a wait indicator and sends the binding request with the
 * activity's bindingItem and apiPath.
 */
package com.taltetro.cloud.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

final class ValidateCodeDialogListener implements DialogInterface.OnClickListener {
    final UserbindingActivity activity;
    ValidateCodeDialogListener(UserbindingActivity activity_) {
        this.activity = activity_;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog dialogAlert = (AlertDialog) dialog;
        EditText editVali = (EditText) dialogAlert.findViewById(R.id.input_validate_code);
        // The code is trimmed, so input made only of whitespace counts as empty for the bindingId
        // checks in UserbindingHandler.
        activity.bindingId = editVali.getText().toString().trim();

        ProgressUtil.show(activity, R.string.ProgressMessageWait);
        activity.bindingRequester.requestBinding(activity.bindingItem, activity.apiPath, activity.bindingId);
    }
}
