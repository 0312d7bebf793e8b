/*
 * Starts the same search as the search button when Enter or numpad Enter is pressed in the barcode
 * field. Returns true only when a search ran, so only then is the key consumed.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.taltetro.cloud.pos.util.ClickGuard;

/** 搜索框键盘事件监听 */
final class SearchKeyListener implements View.OnKeyListener {
	final PosMainActivity activity;

	SearchKeyListener(final PosMainActivity activity) {
		this.activity = activity;
	}

	/* 键盘按下事件处理 */
	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		String keyword;
		// Only the key-down half is handled; the matching key-up falls through to the final return
		// false.
		if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// While ClickGuard blocks, the key is passed on without hiding the keyboard.
			if (ClickGuard.isBlocked()) return false;
			keyword = activity.etBarcode.getText().toString();
			// An empty field only hides the keyboard and lets the key pass on.
			if (keyword.length() == 0) {
				activity.hideKeyboard();/* 隐藏虚拟键盘 */
				return false;
			}
			PosMainActivity.searchByKeyword(activity, keyword);
			// Same 1000 ms slide-and-fade exit as the search button, ending faded but not hidden.
			final TranslateAnimation trans = new TranslateAnimation(32f, 100f, 0f, 0f);
			final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			final AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(trans);
			animationSet.addAnimation(alpha);
			animationSet.setFillAfter(true);
			animationSet.setDuration(1000);
			activity.layoutSearch.setAnimation(animationSet);
			activity.ivShowSearch.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}
}
