/*
 * Child layout params for MyRadioGroup: a LinearLayout.LayoutParams that uses wrap_content both in
 * the no-argument form and when XML leaves out a width or height.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyRadioGroup$LayoutParams extends LinearLayout.LayoutParams {

	public MyRadioGroup$LayoutParams() {
		super(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public MyRadioGroup$LayoutParams(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	// missing width or height defaults to wrap_content
	@Override
	protected void setBaseAttributes(TypedArray typedarray,
			int i, int j) {

		// hasValue is checked first because getLayoutDimension with a name throws when the
		// attribute is absent.
		if (typedarray.hasValue(i)) {
			width = typedarray.getLayoutDimension(i, "layout_width");
		} else {
			width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		if (typedarray.hasValue(j)) {
			height = typedarray.getLayoutDimension(j, "layout_height");
		} else {
			height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		}
	}
}
