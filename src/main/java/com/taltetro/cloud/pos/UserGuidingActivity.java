/*
 * Help screen shown in a dialog-sized window. It loads the login help page into a WebView when the
 * intent's type matches, and otherwise closes.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.rpos.R;

public class UserGuidingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private WebView webView;
	private CheckBox scheckBox;

	private TextView close;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes synchronously on every toggle, so unchecking stores false again.
		getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE)
			.edit().putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY, isChecked).commit();
		
	}

	@Override
	public void onClick(View v) {
		// Close acts like the back button.
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra is read under the SETTINGS_PREFS key. Its value picks the page below.
		String type = getIntent().getStringExtra(ApplicationExt.SETTINGS_PREFS);
		
		setContentView(R.layout.activity_user_guiding);
		webView = (WebView) findViewById(R.id.uga_webView);
		scheckBox = (CheckBox) findViewById(R.id.uga_notShowNextTime);
		close = (TextView) findViewById(R.id.uga_dismiss);
		scheckBox.setOnCheckedChangeListener(this);
		close.setOnClickListener(this);
		WebSettings wSet = webView.getSettings();
		wSet.setBuiltInZoomControls(true);
		// The help page runs with JavaScript and built-in zoom enabled.
		wSet.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new GuideWebViewClient(UserGuidingActivity.this));
		
		// 仅支持登录帮助页，其他类型直接关闭
		if (type.equals("com.taltetro.cloud.pos.SETTINGS_UGA_NOT_SHOW_NEXT_TIME")) {
			// Any other type finishes the activity without loading a page.
			webView.loadUrl("file:///android_asset/help/help_login.html");
		} else finish();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 返回网页的上一层
		boolean handled = false;
		// Back steps through the WebView's history first. Only when there is no history does the
		// default handling apply.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		// Runs on every window attribute change, so the size survives later updates.
		CommonUtils.setDialogSize(this, params, 0.80f, 0.0f);
	}
	
}
