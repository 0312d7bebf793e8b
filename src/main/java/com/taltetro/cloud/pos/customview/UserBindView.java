/*
 * Shows and edits the phone, email and QQ accounts bound to the current operator. Child views are
 * looked up when the view is attached; attaching also fills in the tenant code and user name and
 * asks BindingRequester to load existing bindings. resetBindButtons then locks the fields that are
 * already bound. A click validates the matching field and sends an add or delete request, picked
 * by the button's Boolean tag, through the requester, whose replies come back on the view's
 * handler.
 */
package com.taltetro.cloud.pos.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.KeyValuePair;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UserBindView extends RelativeLayout implements
		View.OnClickListener {
	EditText emailEdit;
	EditText phoneEdit;
	EditText qqEdit;

	Button emailButton;
	Button phoneButton;
	Button qqButton;

	/**
	 * Two slots set on each click: [0] holds the clicked button and [1] its input field.
	 */
	TextView[] buttons;

	BindingRequester bindingRequester;
	/**
	 * Raw list of KeyValuePair entries whose key is the account and whose value is a type letter,
	 * M, E or Q.
	 */
	ArrayList bindings;

	/**
	 * Reused for every click: the key is the trimmed input and the value its type letter.
	 */
	KeyValuePair bindingInfo;
	String apiUrl;
	/**
	 * Set to null on every non-icon click before the request is sent.
	 */
	String pendingUrlParam;

	private final Handler handler = new UserBindHandler(this);

	public UserBindView(Context context) {
		this(context, null);
	}

	public UserBindView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Only inflates; the child fields stay null until onAttachedToWindow looks them up.
	 */
	public UserBindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.user_binding_activity, this);
	}

	// 将已绑定的账号显示在界面上
	void resetBindButtons() {
		// An empty list leaves every field and button as it is.
		if (!bindings.isEmpty()) {
			for (KeyValuePair binding : (ArrayList<KeyValuePair>) bindings) {
				if (binding.value.equalsIgnoreCase("M")) {
					phoneEdit.setText(binding.key);
					phoneEdit.setEnabled(false);
					phoneButton.setText(R.string.user_unbinding_binding_now);
					// A true tag marks the account as bound, so the next click on this button
					// calls the delete endpoint.
					phoneButton.setTag(true);
					continue;
				}
				if (binding.value.equalsIgnoreCase("E")) {
					emailEdit.setText(binding.key);
					emailEdit.setEnabled(false);
					emailButton.setText(R.string.user_unbinding_binding_now);
					emailButton.setTag(true);
					continue;
				}
				if (binding.value.equalsIgnoreCase("Q")) {
					qqEdit.setText(binding.key);
					qqButton.setText(R.string.user_unbinding_binding_now);
					qqEdit.setEnabled(false);
					qqButton.setTag(true);
				}
			}
			return;
		}
	}

	void handleBindResult(String message) {
		ToastUtil.showWithCallback(getContext(), message,
				new BindCodeConfirmListener(this));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		Log.w("", " onAttachedToWindow");

		TextView tenantCodeTextView = (TextView) this
				.findViewById(R.id.userbind_textView1);
		TextView userNameTextView = (TextView) this.findViewById(R.id.userbind_textView2);
		phoneEdit = (EditText) this.findViewById(R.id.userbind_editText1);
		emailEdit = (EditText) this.findViewById(R.id.userbind_editText2);
		qqEdit = (EditText) this.findViewById(R.id.userbind_editText3);
		phoneButton = (Button) this.findViewById(R.id.userbind_btnPhone);
		emailButton = (Button) this.findViewById(R.id.userbind_btnEmail);
		qqButton = (Button) this.findViewById(R.id.userbind_btnQQ);

		phoneButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);

		// Every button starts unbound, since onClick casts the tag to Boolean and chooses the add
		// endpoint for false.
		phoneButton.setTag(false);
		emailButton.setTag(false);
		qqButton.setTag(false);

		ApplicationExt app = (ApplicationExt) (getContext()
				.getApplicationContext());
		String tenantCode = PosDatabase
				.getSysParm("TenantCode", "");
		tenantCodeTextView.setText(tenantCode);
		
		userNameTextView.setText(String.valueOf(app.username));

		// A new list, requester and holder are made on each attach, and the list is handed to
		// loadBindings.
		bindings = new ArrayList();
		bindingRequester = new BindingRequester(getContext(), handler);
		bindingInfo = new KeyValuePair();
		buttons = new TextView[2];

		bindingRequester.loadBindings(bindings);
	}

	@Override
	public void onClick(View view) {

		if (ClickGuard.isFastClick())
			return;

		boolean isBinded;
		TextView binder = (TextView) view;
		int id = binder.getId();

		// 根据绑定状态选择接口
		if (id != R.id.btnICON) {
			// Reached for every button except the icon one; a true tag picks the delete endpoint,
			// false the add endpoint.
			isBinded = (Boolean) binder.getTag();
			apiUrl = isBinded ? "api/clientsystem/OperatorBindDelete"
					: "api/clientsystem/OperatorBindAdd";
			pendingUrlParam = null;
		}

		switch (id) {
		case R.id.userbind_btnPhone:
			buttons[0] = phoneButton;
			buttons[1] = phoneEdit;
			bindingInfo.key = phoneEdit.getText().toString().trim();
			bindingInfo.value = "M";
			// Eleven digits starting with 13, 14, 15, 17 or 18: 13812345678 passes, 16812345678
			// fails.
			String regExp1 = "^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$";
			boolean isOK = Pattern.matches(regExp1, bindingInfo.key);
			if (!isOK) {
				phoneEdit.requestFocus();
				phoneEdit
						.setError(getContext()
								.getText(
										R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
				// Invalid input returns before the progress dialog is shown, so no request is
				// sent.
				return;
			}
			break;
		case R.id.userbind_btnEmail:
			buttons[0] = emailButton;
			buttons[1] = emailEdit;
			bindingInfo.key = emailEdit.getText().toString().trim();
			bindingInfo.value = "E";
			// A word-character local part with - or . joins, an @, then letter and digit labels
			// joined by . or - and a final dot part: a.b@x-y.com passes, a@b fails.
			String regExp2 = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
			isOK = Pattern.matches(regExp2, bindingInfo.key);
			if (!isOK) {
				emailEdit.requestFocus();
				emailEdit
						.setError(getContext()
								.getText(
										R.string.MemberDialogOnsureMessageRegisterUnvalidEmail));
				return;
			}
			break;
		case R.id.userbind_btnQQ:
			buttons[0] = qqButton;
			buttons[1] = qqEdit;
			bindingInfo.key = qqEdit.getText().toString().trim();
			bindingInfo.value = "Q";
			// Pattern.matches needs the whole string to match, so this means five or more digits:
			// 12345 passes, 1234 and 12345a fail.
			String regExp3 = "^\\d{5,}";
			isOK = Pattern.matches(regExp3, bindingInfo.key);
			if (!isOK) {
				qqEdit.requestFocus();
				qqEdit.setError(getContext().getText(
						R.string.MemberDialogOnsureMessageRegisterUnvalidQQ));
				return;
			}
			break;
		case R.id.btnICON:
			return;
		}
		
		ProgressUtil.show(getContext(), R.string.ProgressMessageWait);
		bindingRequester.requestBinding(bindingInfo, apiUrl, pendingUrlParam);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Log.w("", " onFinishInflate");
	}
}
