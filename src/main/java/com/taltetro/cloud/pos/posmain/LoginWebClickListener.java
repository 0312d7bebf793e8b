/*
 * Turns a click into a call to PosMainActivity.openWebUrl. The grant check runs anew on each click
 * rather than once when the listener is built.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;

import com.taltetro.cloud.pos.util.CommonUtils;

final class LoginWebClickListener implements View.OnClickListener {
	final PosMainActivity activity;

	LoginWebClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// Passes openWebUrl whether the operator holds the LoginToWeb right.
		PosMainActivity.openWebUrl(activity, CommonUtils.checkGrant(activity.app.screenWidth, PosRight.LoginToWeb.getCode()));
	}
}
