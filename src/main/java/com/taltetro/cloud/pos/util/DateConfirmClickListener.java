/*
 * Handles the OK-labelled button of the birth-date picker. It first passes the click to the
 * DatePickerDialog's own handler, then writes CommonUtils.selectedDate into the target view. The
 * view therefore shows whatever date was last stored there.
 */
package com.taltetro.cloud.pos.util;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

final class DateConfirmClickListener implements DialogInterface.OnClickListener {
	private final DatePickerDialog dialog;
	private final TextView view;

	DateConfirmClickListener(final DatePickerDialog dialog, final TextView view) {
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.dialog.onClick(dialog, which);
		this.view.setText(CommonUtils.selectedDate);
	}
}
