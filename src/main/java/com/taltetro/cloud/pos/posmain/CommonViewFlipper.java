/*
 * ViewFlipper that pages between its children with horizontal swipes. Touch events go straight to
 * a GestureDetector that uses this view as its listener. Only onFling changes the view: it picks
 * slide animations from the swipe direction, then shows the next or previous child. The other
 * gesture callbacks do nothing.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.taltetro.cloud.rpos.R;

public class CommonViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {
    private static final String logTag = CommonViewFlipper.class.getSimpleName();
    private GestureDetector gestureDetector;
    private Context context;

    public CommonViewFlipper(Context context) {
        this(context, null);
    }

    public CommonViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gestureDetector = new GestureDetector(context, this);
        this.context = context;

        this.setLongClickable(true);
    }

    /**
     * Returning true on the down event makes onTouchEvent consume the gesture, so later move and
     * up events reach the detector and a fling can be recognised.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    // 参数解释：
    // e1：第1个ACTION_DOWN MotionEvent
    // e2：最后一个ACTION_MOVE MotionEvent
    // velocityX：X轴上的移动速度，像素/秒
    // velocityY：Y轴上的移动速度，像素/秒
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(logTag, "onFling");
        // Only horizontal distance matters, with a 50 pixel threshold, and velocity is ignored.
        // For example, a finger moving from x=300 to x=200 gives 100 > 50, so the view slides to
        // the next child. A move from 200 to 230 is below the threshold and changes nothing.
        if (e1.getX() - e2.getX() > 50) {
            this.setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_in_right));
            this.setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_out_left));
            this.showNext();
        } else if (e2.getX() - e1.getX() > 50) {
            this.setInAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_in_left));
            this.setOutAnimation(AnimationUtils.loadAnimation(this.context, R.anim.slide_out_right));
            this.showPrevious();
        }

        return true;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Every touch event goes only to the detector, so the return value is whatever the detector
     * reports.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }
}
