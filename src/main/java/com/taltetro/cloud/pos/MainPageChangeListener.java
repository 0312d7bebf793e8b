/*
 * Refreshes MainActivity's title whenever the view pager starts being dragged. Page scroll and
 * selection events are ignored.
 */
package com.taltetro.cloud.pos;

import android.support.v4.view.ViewPager;
import android.util.Log;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;
    MainPageChangeListener(MainActivity activity_) {
        activity = activity_;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("onPageScrollStateChanged", "To: " + state);
        // 1 is ViewPager.SCROLL_STATE_DRAGGING, so the title updates as soon as a drag begins,
        // before the page settles.
        if (state == 1) {
            activity.configTitle();
        }
    }
}
