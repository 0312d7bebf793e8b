/*
 * Reopens the search bar. The show icon is hidden, and the bar slides in from 100 px and fades in
 * over 300 ms, reversing the exit animation the search listeners play. The barcode field then
 * takes focus with the soft keyboard shown.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SearchOpenClickListener implements View.OnClickListener {
	final PosMainActivity activity;

	SearchOpenClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	/* 显示搜索框的点击事件处理 */
	@Override
	public final void onClick(final View v) {
		final TranslateAnimation trans = new TranslateAnimation(100, 0f, 0f, 0f);
		final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(trans);
		animationSet.addAnimation(alpha);
		animationSet.setDuration(300);
		activity.layoutSearch.setAnimation(animationSet);
		activity.ivShowSearch.setVisibility(View.GONE);
		activity.layoutSearch.setVisibility(View.VISIBLE);
		// Focus comes first because InputMethodManager.showSoftInput acts on the view that
		// currently has focus.
		activity.etBarcode.requestFocus();
		final EditText editText = activity.etBarcode;
		final InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
}
