/*
 * Builds DateTimePickerDialog twice on a plain activity, once with month 0 and once with day 0,
 * and reads back the fields each keeps. It then shows the second dialog, changes its DatePicker,
 * and compares the label text and the values the callback received.
 */
package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A zero day falls back to today, January (month 0) is kept; a picked date shows with month+1 and reaches the callback zero-based. */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

	@Test
	public void zeroDateFallsBackToTodayAndPickShowsOneBasedMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Month 0 is January in the zero-based months the dialog takes, and the assert shows it is
		// kept as given rather than replaced.
		DateTimePickerDialog january = new DateTimePickerDialog(activity, 2027, 0, 15, 9, 0);
		assertArrayEquals(new int[] {2027, 0, 15}, new int[] {january.year, january.month, january.day});
		// With day 0, the year and day come from DateUtil.now(), while the hour 14 passed in
		// stays.
		DateTimePickerDialog dialog = new DateTimePickerDialog(activity, 2023, 5, 0, 14, 5);
		Calendar today = DateUtil.now();
		assertEquals(today.get(Calendar.YEAR), dialog.year);
		assertEquals(today.get(Calendar.DATE), dialog.day);
		assertEquals(14, dialog.hour);

		final int[] got = new int[5];
		dialog.callback = new DateTimeChangeCallback() {
			@Override
			public void onDateTimeChanged(int y, int mo, int d, int h, int mi) {
				got[0] = y; got[1] = mo; got[2] = d; got[3] = h; got[4] = mi;
			}
		};
		dialog.show();
		((DatePicker) dialog.findViewById(R.id.datePicker111)).updateDate(2024, 1, 29);
		// updateDate(2024, 1, 29) picks 29 February 2024, a leap day. The label shows the month as
		// 1 + 1 = 02, with the hour and minute the dialog kept, 14:05.
		assertEquals("2024-02-29 14:05", ((TextView) dialog.findViewById(R.id.tvDatetime)).getText().toString());
		// The callback gets the month still zero-based (1), unlike the label.
		assertArrayEquals(new int[] {2024, 1, 29, 14, 5}, got);
	}
}
