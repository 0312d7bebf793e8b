/*
 * Screen for binding the operator's phone (M), email (E) and QQ (Q). onCreate loads the existing
 * bindings with a wait indicator, and handleScannedResult fills and locks each bound row. onClick
 * validates the row's text and sends bindingItem to BindingRequester with an add or delete path.
 * The choice depends on the button's Boolean tag: false means add, true means delete.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserbindingActivity extends Activity implements View.OnClickListener {

	EditText phoneEditText, emailEditText, qqEditText;
	Button phoneButton, emailButton, qqButton;

	ArrayList bindings;
	BindingRequester bindingRequester;
	String bindingId;
	String apiPath;

	/**
	 * One shared object, overwritten with the key and type letter on each row click.
	 */
	KeyValuePair bindingItem;
	/**
	 * The button and field of the row last clicked.
	 */
	TextView[] linkedViews;

	private final Handler handler = new UserbindingHandler(this);

	// 将已绑定的手机、邮箱、QQ填入并锁定输入框
	static void handleScannedResult(UserbindingActivity activity) {
		// The type letter matches case-insensitively, and other letters are skipped. An empty list
		// leaves all rows editable with tags false.
		if (!activity.bindings.isEmpty()) {
			for (KeyValuePair item : (ArrayList<KeyValuePair>) activity.bindings) {
				if (item.value.equalsIgnoreCase("M")) {
					activity.phoneEditText.setText(item.key);
					activity.phoneEditText.setEnabled(false);
					activity.phoneButton.setText(R.string.user_unbinding_binding_now);
					// A true tag makes the next click on this button use the delete path.
					activity.phoneButton.setTag(true);
					continue;
				}
				if (item.value.equalsIgnoreCase("E")) {
					activity.emailEditText.setText(item.key);
					activity.emailEditText.setEnabled(false);
					activity.emailButton.setText(R.string.user_unbinding_binding_now);
					activity.emailButton.setTag(true);
					continue;
				}
				if (item.value.equalsIgnoreCase("Q")) {
					activity.qqEditText.setText(item.key);
					activity.qqButton.setText(R.string.user_unbinding_binding_now);
					activity.qqEditText.setEnabled(false);
					activity.qqButton.setTag(true);
				}
			}
		}
	}

	/**
	 * Shows the message in the code dialog; its OK sends the bind again with the code
	 * (ValidateCodeDialogListener).
	 */
	static void handleBindingAdd(UserbindingActivity activity, String message) {
		ToastUtil.showWithCallback(activity, message, new ValidateCodeDialogListener(activity));
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isFastDoubleClick()) {
			return;
		}
		TextView clickedView = (TextView) v;
		// The back icon keeps apiPath and bindingId. Every other button picks a path from its tag
		// and clears bindingId.
		if (clickedView.getId() != R.id.btnICON) {
			apiPath = (Boolean) clickedView.getTag() == true ? "api/clientsystem/OperatorBindDelete"
					: "api/clientsystem/OperatorBindAdd";
			bindingId = null;
		}
		switch (clickedView.getId()) {
		case R.id.btnICON:
			onBackPressed();
			return;

		case R.id.userbind_btnPhone:
			linkedViews[0] = phoneButton;
			linkedViews[1] = phoneEditText;
			bindingItem.key = phoneEditText.getText().toString().trim();
			bindingItem.value = "M";
			// Accepts 11 digits starting with 13, 14, 15, 17 or 18. Example: 13800000000 passes,
			// but 16912345678 fails and only an error is shown.
			if (!Pattern.matches(
					"^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$",
					bindingItem.key)) {
				phoneEditText.requestFocus();
				phoneEditText
						.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
				return;
			}
			break;

		case R.id.userbind_btnEmail:
			linkedViews[0] = emailButton;
			linkedViews[1] = emailEditText;
			bindingItem.key = emailEditText.getText().toString().trim();
			bindingItem.value = "E";
			// Needs word characters with optional -word or .word parts, an @, then letter or digit
			// parts joined by . or -, ending in a dot part. Example: a.b@x-y.com passes, but
			// a@localhost fails.
			if (!Pattern
					.matches(
							"^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$",
							bindingItem.key)) {
				emailEditText.requestFocus();
				emailEditText
						.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidEmail));
				return;
			}
			break;

		case R.id.userbind_btnQQ:
			linkedViews[0] = qqButton;
			linkedViews[1] = qqEditText;
			bindingItem.key = qqEditText.getText().toString().trim();
			bindingItem.value = "Q";
			// Pattern.matches needs the whole text to match, so only digits, at least five of
			// them. Example: 12345 passes, 1234 fails.
			if (!Pattern.matches("^\\d{5,}", bindingItem.key)) {
				qqEditText.requestFocus();
				qqEditText.setError(getText(R.string.MemberDialogOnsureMessageRegisterUnvalidQQ));
				return;
			}
			break;
		}
		// Reached only after the row's check passes. A delete also rechecks the locked field's
		// text.
		ProgressUtil.show(this, R.string.ProgressMessageWait);
		bindingRequester.requestBinding(bindingItem, apiPath, bindingId);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_binding_activity);

		TextView tenantCode = (TextView) findViewById(R.id.userbind_textView1);
		TextView username = (TextView) findViewById(R.id.userbind_textView2);
		phoneEditText = (EditText) findViewById(R.id.userbind_editText1);
		emailEditText = (EditText) findViewById(R.id.userbind_editText2);
		qqEditText = (EditText) findViewById(R.id.userbind_editText3);

		phoneButton = (Button) findViewById(R.id.userbind_btnPhone);
		emailButton = (Button) findViewById(R.id.userbind_btnEmail);
		qqButton = (Button) findViewById(R.id.userbind_btnQQ);

		// Every row starts in add mode until handleScannedResult marks bound rows.
		phoneButton.setTag(false);
		emailButton.setTag(false);
		qqButton.setTag(false);
		phoneButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		findViewById(R.id.btnICON).setOnClickListener(this);

		ApplicationExt applicationExt = (ApplicationExt) getApplication();
		// The tenant code comes from a system parameter, with "" when it is absent.
		tenantCode.setText(PosDatabase.getSysParm("TenantCode", ""));
		username.setText(String.valueOf(applicationExt.username));

		// A fresh list handed to loadBindings. handleScannedResult reads this same list.
		bindings = new ArrayList();
		bindingRequester = new BindingRequester(this, handler);

		bindingItem = new KeyValuePair();
		linkedViews = new TextView[2];

		ProgressUtil.show(this, R.string.ProgressMessageWait);
		bindingRequester.loadBindings(bindings);
	}
}
