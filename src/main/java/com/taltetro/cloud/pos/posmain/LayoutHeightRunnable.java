/*
 * Pins a layout to its current rendered height by writing getHeight into its layout params, then
 * redraws the sale views if payment lines already exist. getHeight is 0 before the first layout
 * pass, so a real height is pinned only when this runs after it.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class LayoutHeightRunnable implements Runnable {
	final PosMainActivity activity;

	private final RelativeLayout layout;

	LayoutHeightRunnable(final PosMainActivity activity, final RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void run() {
		final int height = layout.getHeight();/* 获取大小 */
		final ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.height = height;
		layout.setLayoutParams(lp);
		if (activity.payFlows.size() > 0) PosMainActivity.refreshSaleViews(activity);
	}
}
