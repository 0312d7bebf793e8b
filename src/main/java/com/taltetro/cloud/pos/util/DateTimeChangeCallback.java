/*
 * Notified by both picker listeners of DateTimePickerDialog, with the month zero-based as
 * DatePicker gives it.
 */
package com.taltetro.cloud.pos.util;

public abstract interface DateTimeChangeCallback {
	public abstract void onDateTimeChanged(int year, int month, int day,
			int hour, int min);
}
