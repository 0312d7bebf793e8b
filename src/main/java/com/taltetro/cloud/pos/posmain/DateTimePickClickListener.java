/*
 * Opens a date-time picker for a report time. The text view and label it was given are passed on
 * to DateTimeSetListener, which writes the choice back.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.DateTimePickerDialog;

import java.util.Calendar;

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
            // The picker is seeded from beginCalendar. The 0-based month is passed unchanged.
            DateTimePickerDialog localDateTimePickerDialog = new DateTimePickerDialog(this.dialog.getContext(), this.dialog.beginCalendar.get(Calendar.YEAR), this.dialog.beginCalendar.get(Calendar.MONTH), this.dialog.beginCalendar.get(Calendar.DATE), this.dialog.beginCalendar.get(Calendar.HOUR_OF_DAY), this.dialog.beginCalendar.get(Calendar.MINUTE));

            // The callback is set before show() so the first choice is already delivered to
            // DateTimeSetListener.
            localDateTimePickerDialog.callback = new DateTimeSetListener(this, this.timeView, this.label);
            localDateTimePickerDialog.show();
        }
    }
}
