/*
 * Checks the pass code change form before calling changePassCode. It drops rapid repeat clicks,
 * focuses the first empty field among old, new and confirm, and shows a toast when the
 * confirmation differs from the new code.
 */
package com.taltetro.cloud.pos.customview;

import android.view.View;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.rpos.R;

final class PassCodeClickListener implements View.OnClickListener {
	final PassCodeSecurity security;

	PassCodeClickListener(PassCodeSecurity passCodeSecurity) {
		this.security = passCodeSecurity;
	}

	@Override
	public final synchronized void onClick(View v) {

		if (ClickGuard.isFastClick())
			return;

		// Inputs are trimmed, so a field holding only spaces counts as empty, and " abc" matches
		// "abc".
		String oldKey = security.oldPassCode.getText().toString().trim();

		if (oldKey.length() == 0) {
			security.oldPassCode.requestFocus();
			return;
		}

		String confirm = security.confirmPassCode.getText().toString().trim();
		String newKey = security.newPassCode.getText().toString().trim();

		if (newKey.length() < 1) {
			security.newPassCode.requestFocus();
			return;
		}

		if (confirm.length() < 1) {
			security.confirmPassCode.requestFocus();
			return;
		}
		
		if (!confirm.equals(newKey)) {
			Toast.makeText(security.getContext(), R.string.MsgPassCodeCofirm,
					Toast.LENGTH_SHORT).show();
			return;
		}
		

		security.changePassCode();
	}
}
