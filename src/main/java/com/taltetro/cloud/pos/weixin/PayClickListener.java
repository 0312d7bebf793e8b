/*
 * Pay button listener; the submit runs later as a Runnable and not inside the click.
 */
package com.taltetro.cloud.pos.weixin;

import android.view.View;

/**
 * 微信支付窗口确定按钮：提交支付
 */
final class PayClickListener implements View.OnClickListener {
	final WxPayDialog dialog;
	PayClickListener(WxPayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// Posting puts PaySubmitRunnable on the view's message queue, so it runs once this click
		// has finished.
		v.post(new PaySubmitRunnable(dialog));
	}
}
