/*
 * Print button of the report dialog. Taps in quick succession are dropped before printReport runs.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;

final class PrintClickListener2 implements View.OnClickListener {
    final CashReportDialog dialog;

    PrintClickListener2(CashReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick()) {
            this.dialog.printReport();
        }
    }
}
