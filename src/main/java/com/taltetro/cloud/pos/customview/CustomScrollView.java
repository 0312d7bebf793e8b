/*
 * Stops a ScrollView from scrolling by itself to bring a child's requested rectangle into view,
 * while touch and programmatic scrolling are unchanged.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 不自动滚动到获得焦点的子View
 */
public class CustomScrollView extends ScrollView {
    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }
    /**
     * ScrollView scrolls by this delta when a child asks to be shown; 0 means no scroll.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
