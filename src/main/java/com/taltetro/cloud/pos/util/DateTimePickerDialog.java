package com.taltetro.cloud.pos.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltetro.cloud.rpos.R;

import java.util.Calendar;

/**
 * A floating dialog with a date picker and a 24-hour time picker. The listeners write the picked
 * values back into these package-private fields.
 */
public final class DateTimePickerDialog extends Dialog {
	TextView displayText = null;

	public DateTimeChangeCallback callback = null;

	int year;
	int month;
	int day;
	int hour;
	int minute;

	public DateTimePickerDialog(final Context context, final int year,
			final int month, final int day, final int hour, final int minute) {
		super(context, R.style.DialogFloating);
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;

		// If the year or day is zero, the whole date falls back to today, while hour and minute stay
		// as passed. Month is zero-based as in Calendar, so a month of 0 is January and is kept.
		if (this.year == 0 || this.day == 0) {
			final Calendar calendar = DateUtil.now();
			this.year = calendar.get(Calendar.YEAR);
			this.month = calendar.get(Calendar.MONTH);
			this.day = calendar.get(Calendar.DATE);
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_datetime_picker);
		setCanceledOnTouchOutside(true);
		this.displayText = (TextView) findViewById(R.id.tvDatetime);

		final DatePicker dp = (DatePicker) findViewById(R.id.datePicker111);
		// DatePicker takes a zero-based month, the same numbering as the stored field.
		dp.init(this.year, this.month, this.day, new DateChangeListener(this));

		final TimePicker tp = (TimePicker) findViewById(R.id.timePicker111);
		tp.setIs24HourView(Boolean.valueOf(true));
		tp.setCurrentHour(this.hour);
		tp.setCurrentMinute(this.minute);
		tp.setOnTimeChangedListener(new TimeChangeListener(this));
	}
}
