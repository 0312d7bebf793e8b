/*
 * A dialog button listener whose onClick ignores both arguments and takes no action.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements android.content.DialogInterface.OnClickListener {
    NoOpDialogClickListener(final FetchBillDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }

    final FetchBillDialog owner;
}
