/*
 * Writes a picked date and time into the report dialog's beginCalendar and shows it in the tapped
 * view.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

import com.taltetro.cloud.pos.util.DateTimeChangeCallback;

final class DateTimeSetListener implements DateTimeChangeCallback {
    private final TextView timeView;
    private final String label;
    final DateTimePickClickListener listener;

    DateTimeSetListener(DateTimePickClickListener listener2, TextView timeView2, String label2) {
        this.listener = listener2;
        this.timeView = timeView2;
        this.label = label2;
    }

    @Override
    public final void onDateTimeChanged(int y, int m, int d, int h, int n) {
        // Calendar.set with five fields leaves seconds unchanged. beginCalendar keeps the 0
        // seconds set in onCreate.
        this.listener.dialog.beginCalendar.set(y, m, d, h, n);
        // The month arrives 0-based, so m = 0 is shown as "01". This text has no seconds, unlike
        // the text shown in onCreate.
        this.timeView.setText(String.format("%s%04d-%02d-%02d %02d:%02d", this.label, y, m + 1, d, h, n));
    }
}
