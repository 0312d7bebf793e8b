/*
 * Opens a date-time picker for the report end time. The choice is written back through
 * EndTimeSetListener.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.DateTimePickerDialog;

import java.util.Calendar;

final class EndTimePickClickListener implements View.OnClickListener {
    final CashReportDialog dialog;

    EndTimePickClickListener(CashReportDialog the) {
        this.dialog = the;
    }

    @Override
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick()) {
            // The picker is seeded from endCalendar. The 0-based month is passed unchanged.
            DateTimePickerDialog localDateTimePickerDialog = new DateTimePickerDialog(this.dialog.getContext(), this.dialog.endCalendar.get(Calendar.YEAR), this.dialog.endCalendar.get(Calendar.MONTH), this.dialog.endCalendar.get(Calendar.DATE), this.dialog.endCalendar.get(Calendar.HOUR_OF_DAY), this.dialog.endCalendar.get(Calendar.MINUTE));

            // Setting the callback before show() means EndTimeSetListener receives the picked end
            // time.
            localDateTimePickerDialog.callback = new EndTimeSetListener(this);
            localDateTimePickerDialog.show();
        }
    }
}
