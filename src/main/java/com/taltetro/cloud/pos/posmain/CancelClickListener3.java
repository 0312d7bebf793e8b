/*
 * Cancel button handler for the grant dialog that closes it without sending a grant request, so
 * the grant listener is not notified.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class CancelClickListener3 implements View.OnClickListener {
    final GrantDialog dialog;

    CancelClickListener3(GrantDialog grantDialog) {
        this.dialog = grantDialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
