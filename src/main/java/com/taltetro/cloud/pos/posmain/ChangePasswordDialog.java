/*
 * Dialog for setting or changing a member's password. With mode 1 it shows the old-password field
 * and sends its text; any other mode hides that field and retitles the dialog for setting a
 * password. On confirm, the trimmed new password must equal the trimmed confirmation; a progress
 * indicator is then shown and a PasswordUpdateThread is started with the old and new values, while
 * a mismatch only shows a toast. The views and cloudUtil are assigned only in onCreate.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChangePasswordDialog extends Dialog implements View.OnClickListener {
	private EditText newPwdConfirmEdit;

	private EditText newPwdEdit;

	private EditText oldPwdEdit;

	private TextView sureButton, cancelButton;

	Context context;

	long memberId;

	int mode;

	PosMainMemberDialog memberDialog;

	ValueCardPayDialog valueCardDialog;

	CloudUtil cloudUtil;

	private final int maxLength;

	final Handler handler = new PasswordChangeHandler(this);

	/**
	 * Used with the member dialog and always runs in mode 2, so no old password is asked for.
	 */
	public ChangePasswordDialog(final Context context, final long memberId,
			final PosMainMemberDialog memberDialog) {
		super(context, R.style.DialogMorePay);
		maxLength = 15;
		this.context = context;
		this.memberId = memberId;
		this.memberDialog = memberDialog;
		mode = 2;
	}

	/**
	 * Used with the value card dialog with a mode chosen by the caller; 1 asks for the old
	 * password.
	 */
	public ChangePasswordDialog(final Context context, final long memberId,
			final ValueCardPayDialog valueCardDialog, final int mode) {
		super(context, R.style.DialogMorePay);
		maxLength = 15;
		this.context = context;
		this.memberId = memberId;
		this.valueCardDialog = valueCardDialog;
		this.mode = mode;
	}

	/* 请求的公共参数 */
	static JSONObject buildRequestHeader(final ChangePasswordDialog dialog) throws JSONException {
		final JSONObject object = new JSONObject();
		object.put("AppName", dialog.cloudUtil.AppName());
		object.put("PKV", dialog.cloudUtil.PKV());
		object.put("TenantCode", dialog.cloudUtil.RequestTenantCode());
		object.put("SessionKey", dialog.cloudUtil.RequestSessionKey());
		return object;
	}

	@Override
	public final void onClick(final View v) {
		final String oldPwd, newPwd, newPwdConfirm;
		boolean isMatch;
		switch (v.getId()) {
			case R.id.tvSure:
				newPwd = newPwdEdit.getText().toString().trim();
				// Outside mode 1, the old password is sent as an empty string.
				oldPwd = mode == 1 ? oldPwdEdit.getText().toString().trim() : "";
				newPwdConfirm = newPwdConfirmEdit.getText().toString().trim();
				// An empty new password with an empty confirmation also passes this check.
				isMatch = newPwd.equals(newPwdConfirm) ? true : false;// 校验
				if (isMatch) {
					ProgressUtil.show(context, R.string.wait);
					new PasswordUpdateThread(this, oldPwd, newPwd).start();
				} else ToastUtil.show(context, context.getString(R.string.pwdnoright), 3);
				break;
			case R.id.tvCancel:
				dismiss();
				break;
		}
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.dialog_changepassword);
		if (mode != 1) {// 设置密码时隐藏旧密码输入框
			findViewById(R.id.llOldPwd).setVisibility(View.GONE);
			final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(context.getString(R.string.setpwd));
		}
		newPwdConfirmEdit = (EditText) findViewById(R.id.etNewPasswordConfirm);
		newPwdEdit = (EditText) findViewById(R.id.etNewPassword);
		oldPwdEdit = (EditText) findViewById(R.id.etOldPassword);
		sureButton = (TextView) findViewById(R.id.tvSure);
		cancelButton = (TextView) findViewById(R.id.tvCancel);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cloudUtil = new CloudUtil(context);
	}
}
