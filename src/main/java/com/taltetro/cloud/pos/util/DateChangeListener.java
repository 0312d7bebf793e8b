/*
 * Keeps DateTimePickerDialog's date fields in step with its DatePicker. Each change writes the
 * year, zero-based month and day into the dialog. It then redraws the text as yyyy-MM-dd HH:mm
 * with month plus one, and passes the zero-based values to the callback if one is set. It relies
 * on onCreate finding displayText before the picker is initialised.
 */
package com.taltetro.cloud.pos.util;

import android.widget.DatePicker;

final class DateChangeListener implements
		android.widget.DatePicker.OnDateChangedListener {
	final DateTimePickerDialog dialog;

	DateChangeListener(final DateTimePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDateChanged(final DatePicker view, final int year,
			final int monthOfYear, final int dayOfMonth) {
		this.dialog.year = year;
		this.dialog.month = monthOfYear;
		this.dialog.day = dayOfMonth;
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
