/*
 * Drives the login page against the cloud server from the CloudFixture rule. It covers normal and
 * quick login into the sale screen, the server's error message, checks on empty fields,
 * activation, and the two ways a newer version is offered. openLogin launches MainActivity and
 * waits until the start-up version check has set appName. logIn fills the three fields, clicks the
 * button and waits for PosMainActivity to be started. contrast() checks that hint and spinner text
 * are readable on their backgrounds.
 */
package com.taltetro.cloud.pos;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.awaitAlert;
import static com.taltetro.cloud.pos.util.CloudFixture.awaitStarted;
import static com.taltetro.cloud.pos.util.CloudFixture.started;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cloud.standin.CloudServer;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login against the cloud stand-in, the checks before it, activation and the version check. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private ApplicationExt app;
	private CloudServer server;
	private MainActivity activity;
	private LoginFragment login;

	@Before
	public void startCloud() throws Exception {
		app = cloud.app;
		server = cloud.server;
		// commit() writes at once, so the flag is stored before any test opens the app.
		app.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY, true).commit();
	}

	/** Launches the app and waits on the login page until the start-up version check is answered. */
	private void openLogin() throws Exception {
		// Clearing appName lets the wait below tell when the version check has answered and set it
		// to "1.0".
		ApplicationExt.appName = "";
		activity = cloud.open(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		login = (LoginFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		await(() -> ApplicationExt.appName.equals("1.0"));
	}

	private Intent logIn(String tenant, String operator, String password) throws Exception {
		login.tenantCodeEdit.setText(tenant);
		login.operatorEdit.setText(operator);
		login.passwordEdit.setText(password);
		tick();
		activity.findViewById(R.id.btnLogin).performClick();
		// Returns the intent that starts the sale screen, and the test goes on only once that
		// intent exists.
		return await(() -> started(activity, PosMainActivity.class));
	}

	@Test
	public void normalAndQuickLoginOpenTheSaleScreenWithTheDownloadedItems() throws Exception {
		openLogin();
		Intent started = logIn("demo", "1001", "123456");
		// These values are what the login left on the application object.
		assertEquals(10001, app.lastSyncTime);
		assertEquals(20001, app.lastUpdateTime);
		assertEquals(2047, app.screenWidth);
		assertEquals(server.getBaseUrl(), app.serverUrl);
		assertEquals("001", PosDatabase.getSysParm("BranchCode", ""));
		assertFalse(PosDatabase.getSysParm("ClientCode", "").isEmpty());

		// the sale screen's first opening finds no categories and downloads the items itself
		PosMainActivity sale = cloud.open(PosMainActivity.class, started);
		LinearLayout categories = (LinearLayout) sale.findViewById(R.id.llCategories);
		// The lambda returns null until the fifth category view exists, so the wait lasts until
		// the download has finished.
		assertEquals(5, (int) await(() -> categories.getChildCount() == 5 ? 5 : null));
		assertTrue(PosDatabase.hasCategories());
		assertEquals("套餐", ((TextView) categories.getChildAt(0)).getText().toString());
		// The fifth category holds 12 items.
		categories.getChildAt(4).performClick();
		GridView items = (GridView) sale.findViewById(R.id.gvItems);
		assertEquals(12, items.getAdapter().getCount());
		assertTrue(((TextView) sale.findViewById(R.id.tvBillNo)).getText().toString().contains("001"));
		assertTrue(sale.findViewById(R.id.tvEmptyCart).isShown());

		// quick login: the operator's number only; the password is the downloaded one
		activity.findViewById(R.id.tvLoginQuick).performClick();
		assertEquals(View.GONE, login.normalLoginLayout.getVisibility());
		// Quick login sends no tenant and no password.
		started = logIn("", "1002", "");
		assertEquals("1002", app.username);
		assertEquals(90, app.reserved);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
		openLogin();
		login.tenantCodeEdit.setText("demo");
		login.operatorEdit.setText("1001");
		// This is not the password that normal login uses, so the server refuses it.
		login.passwordEdit.setText("654321");
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码错误", await(ShadowToast::getTextOfLatestToast));
		assertNull(started(activity, PosMainActivity.class));
		// The pager is still on page 1, the login page.
		assertEquals(1, activity.viewPager.getCurrentItem());
	}

	/** WCAG contrast ratio of two colours (readable text: 4.5 and more). */
	static double contrast(int a, int b) {
		// Adding 0.05 to each luminance keeps the ratio finite. Black on white gives (1 + 0.05) /
		// (0 + 0.05) = 21.
		double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	@Test
	public void emptyFieldsAreNamedWithoutARequest() throws Exception {
		openLogin();
		// each field's hint says what it takes, readable on the white field
		for (EditText field : new EditText[]{login.tenantCodeEdit, login.operatorEdit, login.passwordEdit}) {
			assertFalse(field.getHint().toString().isEmpty());
			// The fields are drawn with a GradientDrawable, and its fill colour is the background
			// the hint is checked against.
			int background = ((GradientDrawable) field.getBackground()).getColor().getDefaultColor();
			assertTrue(contrast(field.getCurrentHintTextColor(), background) >= 4.5);
		}
		// The tenant field is left empty, so only that field is reported.
		login.operatorEdit.setText("1001");
		login.passwordEdit.setText("123456");
		activity.findViewById(R.id.btnLogin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.CheckTenantCode), ShadowToast.getTextOfLatestToast());
		assertTrue(login.tenantCodeEdit.hasFocus());

		// the clear button empties the fields and only moves the focus
		tick();
		activity.findViewById(R.id.btnClear).performClick();
		assertEquals("", login.operatorEdit.getText().toString());
		// The sleep and idle give any request or toast time to show up. A toast count of 1 and an
		// API method still equal to the version check show that neither the login nor the clear
		// sent anything new.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("platform/api/clientsystem/version", HttpApi.getApiMethod());
	}

	@Test
	public void activationSubmitsAndReportsSuccess() throws Exception {
		openLogin();
		// Sets the fragment's fields directly so ActivateInitThread can start without a login.
		login.tenantCode = "demo";
		login.operatorPassword = "888888";
		new ActivateInitThread(login).start();
		ShadowDialog dialogShadow = await(() -> ShadowDialog.getLatestDialog() instanceof ActivationDialog
				? shadowOf(ShadowDialog.getLatestDialog()) : null);
		ActivationDialog dialog = (ActivationDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialogShadow);
		// The spinner's adapter is set only after the product list arrives, so the test waits for
		// it before counting.
		await(() -> dialog.productSpinner != null && dialog.productSpinner.getAdapter() != null);
		assertEquals(2, dialog.productSpinner.getAdapter().getCount());
		TextView chosen = (TextView) dialog.productSpinner.getAdapter().getView(0, null, dialog.productSpinner);
		// The spinner's background is a ColorDrawable, and the first row's text is checked against
		// it.
		assertTrue(contrast(chosen.getCurrentTextColor(), ((ColorDrawable) dialog.productSpinner.getBackground()).getColor()) >= 4.5);
		dialog.findViewById(R.id.tvActivation).performClick();
		assertEquals(activity.getString(R.string.activitionSuccess), await(ShadowToast::getTextOfLatestToast));
		// After a successful activation the dialog is no longer shown.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withTheAppStoreTheLoginWaitsOnThePlatformUpdateOfferAndCancelLogsIn() throws Exception {
		// Binding this intent returns a plain Binder, so the app finds the app store service
		// present.
		Intent store = new Intent(cn.koolcloud.ipos.appstore.service.aidl.IMSCService.class.getName())
				.setPackage("cn.koolcloud.ipos.appstore");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(store,
				new android.content.ComponentName("cn.koolcloud.ipos.appstore", "Store"), new android.os.Binder());
		// Version 0.9 is older than the server's 1.0, so an update is on offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		java.io.File opened = stubs.DeviceOut.file("koolcloud-appstore");
		// The file is deleted first, so the text read later comes only from this test.
		opened.delete();
		openLogin();
		// With the store present, the start-up check shows no offer; the offer appears only once
		// the login is clicked.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		login.tenantCodeEdit.setText("demo");
		login.operatorEdit.setText("1001");
		login.passwordEdit.setText("123456");
		activity.findViewById(R.id.btnLogin).performClick();
		AlertDialog offer = awaitAlert(null);
		// the login waits for the answer
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started(activity, PosMainActivity.class));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button writes an openAppDetail request for the app's own package into the
		// device file.
		assertEquals("openAppDetail " + app.getPackageName() + "\n",
				new String(java.nio.file.Files.readAllBytes(opened.toPath()), "UTF-8"));

		// 取消 logs in
		tick();
		activity.findViewById(R.id.btnLogin).performClick();
		// The wait is for an alert other than the first offer, so the offer shown on the second
		// login is the one answered.
		AlertDialog again = awaitAlert(offer);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> started(activity, PosMainActivity.class));
		// After the cancel the login goes ahead and no progress dialog is left.
		assertNull(com.taltetro.cloud.pos.util.ProgressUtil.progressDialog);
	}

	/** The new version's package: the stand-in's version reply names it, and the download writes it under /sdcard. */
	@Test
	public void versionCheckOffersTheNewerVersionAndItsPackageGoesToTheInstaller() throws Exception {
		// The download is written under /sdcard, so the folder must exist; an old file is removed
		// first so the contents check reads only this download.
		new java.io.File("/sdcard").mkdirs();
		java.io.File apk = new java.io.File("/sdcard/CloudPosResta.apk");
		apk.delete();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		openLogin();
		AlertDialog offer = await(ShadowAlertDialog::getLatestAlertDialog);
		// The message is formatted with the new version first and the current one second.
		assertTrue(shadowOf(offer).getMessage().toString().startsWith(activity.getString(R.string.version_found, "1.0", "0.9")));
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = awaitStarted(activity, Intent.ACTION_VIEW);
		// The installer intent carries the package-archive type and a file URI for the downloaded
		// file.
		assertEquals("application/vnd.android.package-archive " + android.net.Uri.fromFile(apk), install.getType() + " " + install.getData());
		assertEquals("云POS 1.0 (cloud stand-in package)\n", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertFalse(activity.findViewById(R.id.llDownload).isShown());
		// After handing the package to the installer, the activity is finishing and the download
		// view is hidden.
		assertTrue(activity.isFinishing());
		apk.delete();
	}
}
