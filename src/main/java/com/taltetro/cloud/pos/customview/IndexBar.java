/*
 * Draws a vertical A–Z plus '#' index strip and shows the touched letter in a popup.
 * dispatchTouchEvent maps the touch height to a row, stores it in selectedIndex for onDraw to
 * highlight, and calls showPreview either directly or through handler message 1. Lifting the
 * finger clears the highlight and queues messages 2 and 3. A new touch, detaching or hiding
 * cancels some of those messages.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

public class IndexBar extends View {

	/**
	 * Twenty-seven rows; the array order is both the top-to-bottom draw order and the index a
	 * touch maps to.
	 */
	private static char[] letters = new char[] {'A','B','C','D','E','F','G','H','I','J','K'
		,'L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'};

	private int selectedIndex = -1;

	private Paint paint = new Paint();
	private IndexBarMarker listener;
	private final int[] location = new int[2];
	/**
	 * Fixed popup width in pixels; it also sets how far left of the bar the popup sits.
	 */
	private int previewWidth = 80;
	private int popupX = 0;
	/**
	 * Holds the view-relative touch y from dispatchTouchEvent until showPreview adds the bar's
	 * screen y to it.
	 */
	private int popupY;

	TextView previewView;
	private PopupWindow popupWindow;
	final Handler handler = new IndexBarHandler(this);
	private boolean notifyOnVisible = true;

	public IndexBar(Context context) {
		this(context, null);
	}

	public IndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindow = new PopupWindow(context);
		previewView = (TextView) inflate.inflate(R.layout.index_preview, null);
		popupWindow.setContentView(previewView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setTouchable(false);
	}

	private static String getLetter(int position) {
		return String.valueOf(letters[position]);
	}

	final void showPreview(int index) {
		PopupWindow indicatorPopupWindow = popupWindow;
		TextView previewText = previewView;
		// Clean up anything interfering with the measure call
		previewText.setCompoundDrawables(null, null, null, null);
		String text = getLetter(index);
		previewText.setText(text);

		previewText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int width = previewWidth;
		int height = previewText.getMeasuredHeight();
		ViewGroup.LayoutParams previewTextLayoutParams = previewText.getLayoutParams();
		if (previewTextLayoutParams != null) {
			previewTextLayoutParams.width = width;
			previewTextLayoutParams.height = height;
		}
		getLocationOnScreen(location);   //returned values are based on absolute position
		popupX = location[0];
		popupY += location[1];
		// place the preview left of the bar, vertically centred on the touch point
		popupX = (int) (popupX-width*1.2);
		popupY -= height / 2;
		handler.removeMessages(2);
		// A popup that is already visible is moved in place; otherwise it is sized and shown at
		// the computed screen spot.
		if (indicatorPopupWindow.isShowing()) {
			indicatorPopupWindow.update(popupX, popupY, width, height);
		} else {
			indicatorPopupWindow.setWidth(width);
			indicatorPopupWindow.setHeight(height);
			indicatorPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
		}
		previewText.setVisibility(View.VISIBLE);
	}

	@Override public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = (int) event.getY();
		final int oldIndex = selectedIndex;
		final IndexBarMarker listener = this.listener;
		// Example: height 540 and touch y 100 give 100/540*27 = 5, the letter F; touches well
		// above or below the view give indexes outside 0..26.
		int index = (int) (y / (this.getHeight()) * letters.length);
		popupY = (int) y;

		switch (action) {
		// Release clamps the index, clears the highlight, drops any pending message 1, and queues
		// message 2 after 70 ms and message 3 after 3 s.
		case MotionEvent.ACTION_UP:
			selectedIndex = -1;
			if (index < 0) {
				index = 0;
			}
			if (index >= letters.length) {
				index = letters.length - 1;
			}
			if (listener != null) {
				String letter = getLetter(index);
			}
			invalidate();
			handler.removeMessages(1);
			handler.sendMessageDelayed(handler.obtainMessage(2), 70);
			handler.sendMessageDelayed(handler.obtainMessage(3), 3000);
			break;
		default:
			// Only a move into a different, in-range row acts; it cancels pending messages 2 and
			// 3, then either updates the visible preview at once or posts message 1 carrying the
			// index in arg1.
			if (oldIndex != index) {
				if (index >= 0 && index < letters.length) {
					selectedIndex = index;
					handler.removeMessages(2);
					handler.removeMessages(3);
					if (popupWindow.isShowing() && previewView.getVisibility() == View.VISIBLE) {
						showPreview(index);
					} else {
						handler.sendMessageDelayed(handler.obtainMessage(1, index, 0), 0);
					}
					invalidate();
				}
			}
			break;
		}

		return true;
	}


	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x;
		int y;
		int height = this.getHeight();
		int width = this.getWidth();
		int singleHeight = height / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// Paint is set up again for every row because the reset below wipes the highlight
			// colour and bold text set for the selected row.
			paint.setColor(getResources().getColor(R.color.text_color));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(12);
			// Highlight the selected letter
			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(R.color.blue_color));
				paint.setFakeBoldText(true);
			}
			x = (width / 2 - paint.measureText(String.valueOf(letters[i])) / 2);
			// Each baseline sits at the bottom of its row: with height 540, rows are 20 px tall
			// and row 0 draws at y 20.
			y = (singleHeight * i) + singleHeight;
			canvas.drawText(String.valueOf(letters[i]), x, y, paint);
			paint.reset();
		}
	}

	@Override protected void onDetachedFromWindow() {
		handler.removeMessages(1);
		handler.removeMessages(2);
		popupWindow.dismiss();
		super.onDetachedFromWindow();
	}

	@Override public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			handler.removeMessages(1);
			popupWindow.dismiss();
		}
		if (visibility == View.VISIBLE && notifyOnVisible) {
			handler.sendMessageDelayed(handler.obtainMessage(3), 3000);
		}
	}

}
