/*
 * Toggles touch focusability and cursor visibility together, so a TextView acts editable or
 * read-only.
 */
package com.taltetro.cloud.pos.util;

import android.widget.TextView;

public final class TextViewUtils {
	public static void setTextViewEditable(final TextView view,
			final boolean editable) {
		view.setFocusableInTouchMode(editable);
		view.setCursorVisible(editable);
	}
}
