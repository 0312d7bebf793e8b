/*
 * ViewPager consults canScroll before claiming a drag; a true answer leaves the drag to the views
 * under it.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 该ViewPager在自身可沿拖动反方向水平滚动时，也视为可滚动。
 */
public class ViewPagerSupportChildScrollHorizontally extends ViewPager {
	public ViewPagerSupportChildScrollHorizontally(Context context) {
		super(context);
	}

	public ViewPagerSupportChildScrollHorizontally(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// For dx 12 this asks canScrollHorizontally(-12), that is, whether the pager itself can
		// move toward its start.
		return super.canScroll(v, checkV, dx, x, y) || canScrollHorizontally(-dx);
	}
}
