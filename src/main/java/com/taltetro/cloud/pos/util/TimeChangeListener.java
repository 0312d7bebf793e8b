/*
 * Counterpart of DateChangeListener for the TimePicker. It stores the hour and minute in
 * DateTimePickerDialog and redraws the yyyy-MM-dd HH:mm text with month plus one. It then passes
 * the zero-based month and new time to the callback if one is set.
 */
package com.taltetro.cloud.pos.util;

import android.widget.TimePicker;

final class TimeChangeListener implements
		android.widget.TimePicker.OnTimeChangedListener {
	final DateTimePickerDialog dialog;

	TimeChangeListener(final DateTimePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onTimeChanged(final TimePicker view, final int hourOfDay,
			final int minute) {
		this.dialog.hour = hourOfDay;
		this.dialog.minute = minute;
		this.dialog.displayText
				.setText(String.format("%04d-%02d-%02d %02d:%02d",
						Integer.valueOf(this.dialog.year),
						Integer.valueOf(this.dialog.month + 1),
						Integer.valueOf(this.dialog.day),
						Integer.valueOf(this.dialog.hour),
						Integer.valueOf(this.dialog.minute)));
		if (this.dialog.callback != null)
			this.dialog.callback.onDateTimeChanged(this.dialog.year,
					this.dialog.month, this.dialog.day, this.dialog.hour,
					this.dialog.minute);
	}
}
