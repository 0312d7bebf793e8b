/*
 * Scroll listener whose two callbacks do nothing, so attaching it leaves both scroll events and
 * scroll-state changes unhandled.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	final PosMainActivity activity;

	ListScrollListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {}
}
