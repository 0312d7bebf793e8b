/*
 * Reacts on the main thread to messages from the activation work: each message first shows the
 * progress indicator, and the codes handled here hide it again. Code 8 fills the two spinners of
 * the ActivationDialog from lists the dialog already holds. Code 9 closes the dialog with a
 * success toast. Codes 1001 and 1002 show the message text and close the dialog.
 */
package com.taltetro.cloud.pos;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

// 返回结果handler
final class ActivationHandler extends Handler{
    final ActivationDialog dialog;

    ActivationHandler(ActivationDialog activationDialog) {
        this.dialog = activationDialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        ProgressUtil.show(dialog.context);
        switch (msg.what) {
            case 1000:
                ProgressUtil.dismiss();
                break;
            case 8:
                ProgressUtil.dismiss();
                // productTypes and retailIndustries must already be filled when code 8 arrives,
                // because the adapters are built from them here.
                dialog.productAdapter = new ArrayAdapter<>(dialog.context, android.R.layout.simple_spinner_item, dialog.productTypes);
                dialog.productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dialog.productSpinner.setAdapter(dialog.productAdapter);
                // accountHolder points at the same list as retailIndustries, so the info spinner
                // shows the retail industries.
                dialog.accountHolder = dialog.retailIndustries;
                dialog.retailAdapter = new ArrayAdapter<>(dialog.context, android.R.layout.simple_spinner_item, dialog.accountHolder);
                dialog.retailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dialog.infoSpinner.setAdapter(dialog.retailAdapter);
                break;
            case 9:
                ProgressUtil.dismiss();
                dialog.dismiss();
                ToastUtil.show(dialog.context, dialog.context.getString(R.string.activitionSuccess), 0);
                break;
            case 1001:
            case 1002:
                // For these two codes msg.obj carries the text to show and must not be null.
                ToastUtil.show(dialog.context, msg.obj.toString(), 3);
                ProgressUtil.dismiss();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

}
