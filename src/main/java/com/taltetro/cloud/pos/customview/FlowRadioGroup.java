/*
 * Lays out radio buttons left to right, starting a new row whenever the running width would pass
 * the group's width. onMeasure and onLayout repeat the same running-width rule. A change to one
 * must be mirrored in the other, or children end up outside the measured height.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 可多行显示的RadioGroup
 */
public class FlowRadioGroup extends RadioGroup {
 
    public FlowRadioGroup(Context context) {
        super(context);
    }
    public FlowRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs);
    }
    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取宽度信息
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 控件个数
        final int cCnt = getChildCount();
        int row = 0;
        int Width =0;
        int measuredHeight=0;
       for (int i = 0; i < cCnt; i++) {
            View cView = getChildAt(i);
            if (cView.getVisibility() != View.GONE) {
                // 先测量一下
               cView.measure(0,0);
               int measuredWidth = cView.getMeasuredWidth();
               int childHeight = cView.getMeasuredHeight();
               Width += measuredWidth;
               // Height is recomputed as (row + 1) times the current child's height, so the last
               // visible child's height sets every row; with no visible children it stays 0.
               // Example: width 300 and three 120×50 children: the third raises the total to 360,
               // wraps to row 1, height 100.
               measuredHeight=row*childHeight+childHeight;
                if (Width > selfWidth) {
                  Width = measuredWidth;
                   row++;
                    measuredHeight=row*childHeight+childHeight;
                }
            }
        }
        // 自己要显示的宽和高
        setMeasuredDimension(selfWidth,measuredHeight );
    }
     
    /* 
     * 布局控件的位置,默认是按照顺序排序的，如果有需要可以自己照着上面的思想去修改 
     */  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        // 获取控件的个数
        int cCount = getChildCount();  
        int cTotalWidth=0; 
    	int row=0;
    	int measuredHeight=0;
        int height=r-l;  //顶层ViewGroup的宽度，也就是包含其内部所有子View的宽度范围 
        for (int i = 0; i < cCount; i++) {  
            View view = getChildAt(i);  
            if (view.getVisibility() == View.GONE) {  
                continue;  
            }  
            int cWidth = view.getMeasuredWidth();  
            int cHeight = view.getMeasuredHeight();   
            cTotalWidth =cTotalWidth+cWidth;
            measuredHeight=row*cHeight+cHeight;
            if(cTotalWidth>height){
           	 row++;
           	 measuredHeight=row*cHeight+cHeight;
           	 cTotalWidth = cWidth;
           }
           // cTotalWidth is this child's right edge; in the same example the third child is placed
           // at (0, 50, 120, 100). Coordinates start at the group's own origin, so padding is not
           // applied.
           view.layout(cTotalWidth-cWidth, measuredHeight-cHeight, cTotalWidth, measuredHeight);
        }  
    }
}
