/*
 * Moves MainActivity's pager from the first page to the second. If any other page is already
 * showing, the pager is left alone.
 */
package com.taltetro.cloud.pos;

final class PagerAdvanceTask implements Runnable {
    final MainActivity activity;
    PagerAdvanceTask(MainActivity activity_) {
        activity = activity_;
    }
    @Override
    public void run() {
        if (activity.viewPager.getCurrentItem() == 0) {
            activity.viewPager.setCurrentItem(1);
        }
    }
}
