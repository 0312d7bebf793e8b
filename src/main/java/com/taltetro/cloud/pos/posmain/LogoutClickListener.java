/*
 * Closes the report dialog, then passes a back press to the main activity.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

final class LogoutClickListener implements View.OnClickListener {
    final CashReportDialog dialog;

    LogoutClickListener(CashReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        // The dialog is dismissed first so it is gone before the activity handles the back press.
        this.dialog.dismiss();
        this.dialog.posMainActivity.onBackPressed();
    }
}
