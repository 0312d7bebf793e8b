/*
 * Stores the picked date in CommonUtils.selectedDate as zero-padded yyyy-MM-dd for
 * DateConfirmClickListener to show; monthOfYear 2 and day 7 give -03-07.
 */
package com.taltetro.cloud.pos.util;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * 将选择的日期保存为 yyyy-MM-dd 字符串
 * 
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	@Override
	public final void onDateSet(final DatePicker view, final int year,
			final int monthOfYear, final int dayOfMonth) {

		// 这里要注意月份是从0开始，0为一月份。
		// 返回给指定控件的值以字符串的形式。
		final int month = monthOfYear + 1;
		CommonUtils.selectedDate = year
				+ "-"
				+ (month <= 9 ? "0" + month : month)
				+ "-"
				+ (dayOfMonth <= 9 ? "0" + dayOfMonth : dayOfMonth);
	}
}
