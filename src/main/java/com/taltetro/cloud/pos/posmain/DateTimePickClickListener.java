package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.DateTimePickerDialog;

final class DateTimePickClickListener implements View.OnClickListener {
    private final TextView timeView;
    private final String label;
    final CashReportDialog dialog;

    DateTimePickClickListener(CashReportDialog dialog, TextView timeView2, String label2) {
        this.dialog = dialog;
        this.timeView = timeView2;
        this.label = label2;
    }

    @Override
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick()) {
            // The picker is seeded from beginCalendar. Calendar field 2 is the 0-based month,
            // passed unchanged, and 11/12 give hour and minute.
            DateTimePickerDialog localDateTimePickerDialog = new DateTimePickerDialog(this.dialog.getContext(), this.dialog.beginCalendar.get(1), this.dialog.beginCalendar.get(2), this.dialog.beginCalendar.get(5), this.dialog.beginCalendar.get(11), this.dialog.beginCalendar.get(12));

            // The chosen value is written back to beginCalendar and shown in the given view with
            // the given label.
            localDateTimePickerDialog.callback = new DateTimeSetListener(this, this.timeView, this.label);
            localDateTimePickerDialog.show();
        }
    }
}
