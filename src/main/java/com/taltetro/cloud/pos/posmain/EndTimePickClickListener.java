package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.DateTimePickerDialog;

final class EndTimePickClickListener implements View.OnClickListener {
    final CashReportDialog dialog;

    EndTimePickClickListener(CashReportDialog the) {
        this.dialog = the;
    }

    @Override
    public final void onClick(View paramView) {
        if (!ClickGuard.isFastClick()) {
            // The picker is seeded from endCalendar. Field 2 is the 0-based month, 5 the day, and
            // 11/12 the hour and minute.
            DateTimePickerDialog localDateTimePickerDialog = new DateTimePickerDialog(this.dialog.getContext(), this.dialog.endCalendar.get(1), this.dialog.endCalendar.get(2), this.dialog.endCalendar.get(5), this.dialog.endCalendar.get(11), this.dialog.endCalendar.get(12));

            // The result goes to endCalendar, endTimeView and timeChanged.
            localDateTimePickerDialog.callback = new EndTimeSetListener(this);
            localDateTimePickerDialog.show();
        }
    }
}
