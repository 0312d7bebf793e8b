/*
 * Runs a search from the barcode field's text when its view is clicked, then plays an exit
 * animation on the search bar and shows the icon that reopens it.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.taltetro.cloud.pos.util.ClickGuard;

/** 按钮点击处理 */
final class SearchClickListener implements View.OnClickListener {
	final PosMainActivity activity;

	SearchClickListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		String keyword;
		// Nothing happens while ClickGuard reports a block, the same guard the cart handlers set
		// with mark.
		if (ClickGuard.isBlocked()) return;
		activity.hideKeyboard();/* 隐藏虚拟键盘 */
		keyword = activity.etBarcode.getText().toString();
		// Empty text stops here, after the keyboard has been hidden.
		if (keyword.length() == 0) return;
		PosMainActivity.searchByKeyword(activity, keyword);
		// Slides the bar from 32 to 100 px right and fades it out over 1000 ms. Fill-after keeps
		// it faded, although its visibility is not changed.
		final TranslateAnimation trans = new TranslateAnimation(32f, 100f, 0f, 0f);
		final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(trans);
		animationSet.addAnimation(alpha);
		animationSet.setFillAfter(true);
		animationSet.setDuration(1000);
		activity.layoutSearch.setAnimation(animationSet);
		activity.ivShowSearch.setVisibility(View.VISIBLE);
	}
}
