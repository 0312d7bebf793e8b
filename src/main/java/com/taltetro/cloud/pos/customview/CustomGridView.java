/*
 * Makes a GridView measure the height of all its rows, whatever height the parent offers, so a
 * scrolling parent can scroll it as a whole.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 被Scroll嵌套的View
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
      super(context);
    }
    public CustomGridView(Context context, AttributeSet attrs) {
      super(context, attrs);
    }
    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's two mode bits;
      // AT_MOST lets the grid size itself to its content.
      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
