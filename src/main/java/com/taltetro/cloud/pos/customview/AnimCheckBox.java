/*
 * Draws an animated round checkbox made of a stroked ring, a filled inner circle and a tick whose
 * drawn length is set by progress. onLayout derives the tick geometry from the view width and
 * stroke width. onDraw renders the ring from sweepAngle, the fill from fillAlpha and the tick from
 * progress. setChecked starts a 500 ms ValueAnimator from 0 to 1, and its update listener receives
 * lengths precomputed from that geometry. Clicks go to an AnimCheckBoxClickListener built around
 * this view.
 */
package com.taltetro.cloud.pos.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.taltetro.cloud.ids.StyleableIds;
import com.taltetro.cloud.rpos.R;

public class AnimCheckBox extends View {
	private final String tag = "AnimCheckBox";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();
	private Path tickPath = new Path();
	private int size; //checkbox的尺寸
	private int radius; //外圈圆的半径
	/**
	 * Sines of 27° and 63° place the tick's start point and inset relative to the ring; both are
	 * used only in onLayout.
	 */
	private final double sin27 = Math.sin(Math.toRadians(27));
	private final double sin63 = Math.sin(Math.toRadians(63));
	/**
	 * Tick geometry in pixels, all recomputed by onLayout; progress runs along the tick path in
	 * the same units, from 0 up to tickLength + midOffset - startOffset.
	 */
	private float tickOffset;
	private float minOffset;
	private float midOffset;
	private float endOffset;
	private float startOffset;
	private float tickLength;
	private AnimCheckBoxMarker listener;
	/**
	 * Package-private state that onDraw reads: the checked flag, the inner circle's fill alpha,
	 * the ring sweep in degrees and the tick progress in pixels; other classes in this package can
	 * write them directly.
	 */
	boolean checked = false;
	int fillAlpha = 255;
	float sweepAngle;
	float progress;
	private int strokeWidth = 2; //外圈线的宽度
	private final int animDuration = 500; // 动画时间
	private int strokeColor = getResources().getColor(R.color.blue_color);
	private int fillColor = Color.WHITE;

	private final int defaultSize = 40;

	public AnimCheckBox(Context context) {
		this(context, null);
	}

	public AnimCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			// Indexes 0, 1 and 2 of StyleableIds.styleAttrs are read as stroke width, stroke color
			// and fill color, each defaulting to the field value; getDimension already returns
			// pixels, so only the 2 dp default is converted.
			TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableIds.styleAttrs);
			strokeWidth = (int) array.getDimension(0, dpToPx(strokeWidth));
			strokeColor = array.getColor(1, strokeColor);
			fillColor = array.getColor(2, fillColor);
			array.recycle();
		} else {
			strokeWidth = dpToPx(strokeWidth);
		}

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		setOnClickListener(new AnimCheckBoxClickListener(this));
	}

	// 密度先取整再乘以dp
	private int dpToPx(int dp) {
		// Example: at density 1.5 the cast gives 1, so 2 dp becomes 2 px rather than 3.
		return (int) getContext().getResources().getDisplayMetrics().density * dp;
	}

	public final void setChecked(boolean check) {
		if (check == checked)
			return;

		checked = check;
		// Before the first layout onLayout sets the tick progress for the state, so nothing animates.
		if (size == 0)
			return;

		clearAnimation();
		if (checked) {
			ValueAnimator markAnimator = new ValueAnimator();
			// fullLen equals the progress onLayout sets for the checked state.
			float fullLen = tickLength + midOffset - startOffset;
			// Checking: markProgress is the tick length's share of the full progress; with width
			// 80 and a 4 px stroke, tickLength ≈ 45.7 and fullLen ≈ 56.7, so markProgress ≈ 0.806
			// and markLeftAngle ≈ 446.
			float markProgress = tickLength / fullLen;
			float markLeftAngle = 360 / markProgress;
			// Both branches animate a plain 0-to-1 fraction with an accelerate-decelerate curve
			// over animDuration; only the listener class and its arguments differ.
			markAnimator.setFloatValues(0, 1);
			markAnimator.addUpdateListener(new AnimCheckBoxCheckedAnimator(this, fullLen, markProgress,markLeftAngle));
			markAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			markAnimator.setDuration(animDuration).start();
		} else {
			ValueAnimator markAnimator = new ValueAnimator();
			float fullLen = tickLength + midOffset - startOffset;
			// Unchecking: markProgress is the share taken by midOffset - startOffset (≈ 11 / 56.7
			// ≈ 0.194 in the same example), so leftInterval equals tickLength / fullLen and
			// markLeftAngle matches the checked branch.
			float markProgress = (midOffset - startOffset) / fullLen;
			float leftInterval = 1 - markProgress;
			float markLeftAngle = 360 / leftInterval;
			markAnimator.setFloatValues(0, 1);
			markAnimator.addUpdateListener(new AnimCheckBoxUncheckedAnimator(this, fullLen, markProgress,markLeftAngle));
			markAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			markAnimator.setDuration(animDuration).start();
		}
		if (listener != null) {
			AnimCheckBoxMarker checkedListener = listener;
			boolean isChecked = this.checked;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The single paint is reconfigured before every shape, because the fill step leaves it in
		// FILL style with fillAlpha and the ring and tick need stroke settings again.
		super.onDraw(canvas);
		/* 绘制外部 */
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(strokeColor);
		// The ring is split into two arcs starting at 202°: sweepAngle degrees clockwise, then
		// sweepAngle - 360 degrees the other way, so for a sweep between 0 and 360 the two arcs
		// meet and together cover the circle.
		canvas.drawArc(outerRect, 202, sweepAngle, false, paint);
		/* 绘制剩余部分 */
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(strokeColor);
		canvas.drawArc(outerRect, 202, sweepAngle - 360, false, paint);

		/*填充*/
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		paint.setAlpha(fillAlpha);
		canvas.drawArc(innerRect, 0, 360, false, paint);

		if (progress != 0) {
			/*绘制勾*/
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			tickPath.reset();
			// Three phases, with the corner at (2*size/3 - tickOffset, 2*size/3) using integer
			// division. For width 80 and a 4 px stroke the first limit is 53 - 19.73 - 5.92 ≈
			// 27.3, and only the short 45° stroke grows up to it. Up to tickLength ≈ 45.7 the long
			// stroke rises from the corner. Beyond that, the short stroke's tail slides toward the
			// corner while the long stroke keeps growing, ending at ≈ 56.7.
			if (progress <= 2 * size / 3 - tickOffset - startOffset) {
				tickPath.moveTo(startOffset, startOffset + tickOffset);
				tickPath.lineTo(startOffset + progress, startOffset + tickOffset + progress);
			} else if (progress <= tickLength) {
				tickPath.moveTo(startOffset, startOffset + tickOffset);
				tickPath.lineTo(2 * size / 3 - tickOffset, 2 * size / 3);
				tickPath.lineTo(progress + startOffset, 2 * size / 3 - (progress - (2 * size / 3 - tickOffset - startOffset)));
			} else {
				// How far the start point has slid along the short stroke; at full progress it
				// equals midOffset - startOffset, about 11 in the example.
				float longLineProgress = progress - tickLength;
				tickPath.moveTo(startOffset + longLineProgress, startOffset + tickOffset + longLineProgress);
				tickPath.lineTo(2 * size / 3 - tickOffset, 2 * size / 3);
				tickPath.lineTo(tickLength + startOffset + longLineProgress, 2 * size / 3 - (longLineProgress + (tickLength - (2 * size / 3 - tickOffset - startOffset))));
			}
			canvas.drawPath(tickPath, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the width is used as the side, relying on onMeasure to make width and height equal.
		size = getWidth();
		radius = (getWidth() - strokeWidth * 2) / 2;

		outerRect.set(strokeWidth, strokeWidth,
			size - strokeWidth, size - strokeWidth);
		innerRect.set(outerRect);
		// Insetting by half a stroke puts the fill edge at the inner edge of the ring's stroke.
		innerRect.inset(strokeWidth / 2, strokeWidth / 2);

		// Example with width 80 and a 4 px stroke: radius 36, tickOffset = 40 - (16.34 + 3.92) ≈
		// 19.73, startOffset = 3.92 + 2 ≈ 5.92, midOffset ≈ 16.90, endOffset ≈ 17.38, tickLength ≈
		// 45.72.
		tickOffset = (float) (size / 2 - (radius * sin27 + (radius - radius * sin63)));
		startOffset = (float) (radius * (1 - sin63)) + strokeWidth / 2;
		minOffset = 0;
		midOffset = startOffset + 0.33f * (2 * size / 3 - tickOffset);
		endOffset = minOffset + 0.38f * (size / 3 + tickOffset);
		tickLength = size - (midOffset + endOffset);
		// Each layout pass sets progress straight to the final value for the current state,
		// without animating.
		progress = checked ? tickLength + midOffset - startOffset : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		//处理wrap_content的情况
		if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
			// Both dimensions are wrap_content here, so the side becomes the 40 dp default minus
			// the larger margin sum, regardless of the parent's limit. The cast requires
			// MarginLayoutParams. Example at density 2 with 4 px margins all round: 80 - 8 = 72.
			widthSize = heightSize = Math.min(dpToPx(defaultSize) - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin,
				dpToPx(defaultSize) - marginLayoutParams.bottomMargin - marginLayoutParams.topMargin);
		}

		// Padding is subtracted and the smaller side kept, so the measured view is always square.
		widthSize = Math.min(widthSize - getPaddingLeft() - getPaddingRight(), heightSize - getPaddingBottom() - getPaddingTop());
		heightSize = widthSize;
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
}
