/*
 * Stores a picked end time in the report dialog and shows it with the end label.
 */
package com.taltetro.cloud.pos.posmain;

import com.taltetro.cloud.pos.util.DateTimeChangeCallback;

final class EndTimeSetListener implements DateTimeChangeCallback {
    final EndTimePickClickListener listener;

    EndTimeSetListener(EndTimePickClickListener l) {
        this.listener = l;
    }

    @Override
    public final void onDateTimeChanged(int y, int m, int d, int h, int n) {
        // Seconds keep the value endCalendar had, but the query formats them as 00 anyway.
        this.listener.dialog.endCalendar.set(y, m, d, h, n);
        this.listener.dialog.endTimeView.setText(String.format("%s%04d-%02d-%02d %02d:%02d", this.listener.dialog.timeLabel, y, m + 1, d, h, n));
        // Records that the end time was chosen by hand rather than left at its default.
        this.listener.dialog.timeChanged = true;
    }
}
