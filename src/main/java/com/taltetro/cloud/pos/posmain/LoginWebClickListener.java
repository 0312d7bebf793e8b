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
		// Passes openWebUrl the part of rightInfo that splitString returns for the LoginToWeb
		// right code.
		PosMainActivity.openWebUrl(activity, (CommonUtils.splitString(activity.app.rightInfo, PosRight.LoginToWeb.getCode())));
	}
}
