package com.taltetro.cloud.pos;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

//顯示在ViewPager的adapter
public final class ViewPagerAdapter extends PagerAdapter{
	/** Layout list */
	private List views;

	/** Constructor */
	public ViewPagerAdapter(List views) {
		// The list is kept by reference. Pages are these views, so each view can belong to only
		// one container.
		this.views = views;
	}

	/** Remove a page for the given position. */
	@Override
	public final void destroyItem(ViewGroup container, int position,
                                  Object object) {
		// Removes the view at position; the object argument is not used.
		container.removeView((View) views.get(position));
	}
	
	/** Return the number of views available. */
	@Override
	public final int getCount() {
		return views.size();
	}
	
	/** Create the page for the given position. */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view = (View) views.get(position);
		container.addView(view);
		return view;
	}

	/** See if object from instantiateItem is related to the given View */
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so an identity check is enough.
		return view == object;
	}

}
