/*
 * Draws a horizontal row of pageCount circles centred in the view, painting the one at
 * currentIndex in the selected colour and the rest in the normal colour. Count, spacing, radius
 * and both colours come from styled attributes read in the three-argument constructor. onMeasure
 * asks for just enough room for the row plus padding.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltetro.cloud.ids.StyleableIds;

/**
 * 滑页小圈圈view
 */
public class PagerIndictor extends View {
    private int currentIndex;//当前滑到第几页
    private int pageCount;// 总个数

    private float indicatorSpacing; //小圈圈间隔
    private float indicatorRadius; //小圈圈半径

    private int normalColor;
    private int selectedColor;


    public PagerIndictor(Context context) {
        super(context);
    }


    public PagerIndictor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read only here; the single-argument constructor leaves page count, spacing and radius
     * at zero, so nothing is drawn.
     */
    public PagerIndictor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.colorAttrs);
        // Defaults when an attribute is missing: four pages, and 9 pixels each for spacing and
        // radius.
        pageCount = a.getInteger(0, 4);
        indicatorSpacing = a.getDimension(1, 9);
        indicatorRadius = a.getDimension(5, 9);

        normalColor = a.getColor(4, Color.TRANSPARENT);
        selectedColor = a.getColor(3, 0x00FFFF07);

        int count = attrs.getAttributeCount();
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//反锯齿

        float viewWidth = getWidth();//获取view宽度
        // Left margin that centres the row. Example: width 200 with four circles of radius 9 and
        // spacing 9; the circles take 72 and the gaps 27, so the offset is (200 - 72 - 27) / 2 =
        // 50.5.
        float offset = (viewWidth - (indicatorRadius * 2 * pageCount) - indicatorSpacing * (pageCount - 1)) / 2.0f; //其实x偏移坐标位置
        for (int i = 0; i < pageCount; ++i) {
            if (i == currentIndex) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            // Each centre moves one diameter plus one gap to the right; with the numbers above and
            // no padding, the centres fall at 59.5, 86.5, 113.5 and 140.5.
            canvas.drawCircle(offset + getPaddingLeft() + indicatorRadius + i * (indicatorSpacing + indicatorRadius + indicatorRadius), getHeight() / 2, indicatorRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        int height;

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            // The trailing 1 makes up for truncating the float; four circles of radius 9 with
            // spacing 9 and no padding ask for 100 px.
            width = (int) (getPaddingLeft() + getPaddingRight() + (indicatorRadius * pageCount * 2) + indicatorSpacing * (pageCount - 1) + 1.0f);

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSpecSize);
            }
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            // Height is one diameter plus vertical padding, giving 19 px for radius 9 with no
            // padding.
            height = (int) (indicatorRadius * 2 + getPaddingTop() + getPaddingBottom() + 1f);

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSpecSize);
            }
        }
        setMeasuredDimension(width, height);
    }
}
