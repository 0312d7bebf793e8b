/*
 * Cancels the CustomPayDialog on click; Dialog.cancel runs any cancel listener before dismissing.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

/**
 * 放弃
 *
 */
final class DialogCancelListener implements View.OnClickListener {

    final CustomPayDialog dialog;

    DialogCancelListener(CustomPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.cancel();
    }
}
