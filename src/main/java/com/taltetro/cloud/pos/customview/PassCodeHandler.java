/*
 * Shows the outcome of a pass code update on the handler's thread. Code 1000 clears all three
 * fields, closes the progress dialog and toasts success. Codes 1001 and 1002 close the progress
 * dialog and show the message text carried in msg.obj. Other codes are ignored.
 */
package com.taltetro.cloud.pos.customview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class PassCodeHandler extends Handler {
	final PassCodeSecurity security;

	PassCodeHandler(PassCodeSecurity passCodeSecurity) {
		super();
		this.security = passCodeSecurity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:// 提交成功
			security.oldPassCode.setText("");
			security.newPassCode.setText("");
			security.confirmPassCode.setText("");
			
			ProgressUtil.dismiss();
			Toast.makeText(security.getContext(),
					R.string.UpdatePassSuccess, Toast.LENGTH_SHORT)
					.show();
			break;
		case 1001:
		case 1002:
			ProgressUtil.dismiss();
			ToastUtil.show(security.getContext(), msg.obj.toString(), 3);
			break;
		}
	}
}
