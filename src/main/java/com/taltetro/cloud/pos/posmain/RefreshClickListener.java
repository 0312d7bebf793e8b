/*
 * Click listener that only hides the soft keyboard through the activity.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

/** 点击隐藏软键盘 */
final class RefreshClickListener implements View.OnClickListener {
	final PosMainActivity activity;

	RefreshClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.hideKeyboard();
	}
}
