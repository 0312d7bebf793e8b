/*
 * Button listener for backing out of a refund; it only shows a short cancellation toast and leaves
 * the bill and the dialog state untouched.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * 取消退款
 *
 */
final class RefundCancelListener implements DialogInterface.OnClickListener {

    final PosTransactionQueryDialog queryDialog;

    RefundCancelListener(PosTransactionQueryDialog view) {
        super();
        this.queryDialog = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(queryDialog.getContext(), "取消退款",
                Toast.LENGTH_SHORT).show();
    }

}
