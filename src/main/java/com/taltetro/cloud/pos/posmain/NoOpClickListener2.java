/*
 * Dialog click listener whose onClick does nothing, for a button that needs no action of its own
 * beyond the click.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.DialogInterface;

/**
 * 什么都不做
 *
 */
final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final PosTransactionQueryDialog queryDialog;

    NoOpClickListener2(PosTransactionQueryDialog view) {
        super();
        this.queryDialog = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
