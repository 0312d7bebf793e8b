/*
 * Lets an operator change their password. onCreate binds the three input fields and gives the
 * header icon, OK and Cancel buttons listener classes that each hold this activity. Once the OK
 * listener has checked the input, it calls submitPassword. That shows a wait dialog and starts
 * UpdatePassThread with the trimmed old and new passwords, and the result comes back through the
 * handler field.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 修改操作员密码：原密码、新密码、确认新密码。确定（PassCodeSubmitListener）检查输入后由
 * UpdatePassThread 提交，结果回到 PassCodeHandler；取消与返回（btnICON）关闭界面。
 */
public class PassCodeActivity extends Activity {

	EditText oldPassEdit, newPassEdit, confirmPassEdit;

	final Handler handler = new PassCodeHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);

		oldPassEdit = (EditText) findViewById(R.id.etOldPassCode);
		newPassEdit = (EditText) findViewById(R.id.etNewPassCode);
		confirmPassEdit = (EditText) findViewById(R.id.etCofirmPass);

		Button iconButton = (Button) findViewById(R.id.btnICON);
		iconButton.post(new SquareButtonRunnable(this, iconButton));
		iconButton.setOnClickListener(new PassCodeCloseListener(this));
		findViewById(R.id.btnOk).setOnClickListener(new PassCodeSubmitListener(this));
		findViewById(R.id.btnCancel).setOnClickListener(new PassCodeCancelListener(this));
	}

	/** 输入已检查：在工作线程提交新密码 */
	void submitPassword() {
		ProgressUtil.show(this, R.string.ProgressMessageWait);
		// The text is read on the UI thread before the worker starts, so the thread gets plain
		// strings rather than the views.
		new UpdatePassThread(this, oldPassEdit.getText().toString().trim(),
				newPassEdit.getText().toString().trim()).start();
	}
}
