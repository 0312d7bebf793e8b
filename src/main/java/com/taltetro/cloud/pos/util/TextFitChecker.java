package com.taltetro.cloud.pos.util;

import android.graphics.RectF;

interface TextFitChecker {
	/**
	 * Determines whether this view fits inside the target box, with the given
	 * text size.
	 * 
	 * @return -1 if the text fits inside the box, and 1 if it does not.
	 */
	int fits(int size, RectF avail);
}
