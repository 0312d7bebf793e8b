/*
 * Robolectric tests for two screens reached from a fresh sale screen's menu: the operator password
 * change and the phone account binding. openFromMenu checks that the chosen entry started the
 * expected activity, then opens that activity with the intent the sale screen built. The password
 * test submits three times in order (wrong old password, mismatched confirmation, valid change)
 * and checks where the new password lands and which password the cloud login then takes. The
 * binding test binds a phone with the code the server recorded, reopens the screen to see it
 * bound, and unbinds it.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.PassCodeActivity;
import com.taltetro.cloud.pos.UserbindingActivity;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The operator's password screen and account binding, opened from the sale screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class OperatorAccountTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();

	@Before
	public void logInAndDownload() throws Exception {
		// Every test starts logged in as manager with the item data downloaded.
		cloud.logInAsManagerWithItems();
	}

	/** Picks the menu entry on a new sale screen and opens the screen it starts. */
	private <T extends Activity> T openFromMenu(String label, Class<T> screen) {
		PosMainActivity sale = cloud.open(PosMainActivity.class);
		menu(sale, label);
		Intent started = shadowOf(sale).getNextStartedActivity();
		// With no started activity, the failure message is the menu label, so it names the entry
		// that did nothing.
		if (started == null)
			fail(label);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The screen opens with the captured intent rather than a new one, so it sees whatever the
		// sale screen put into it.
		return cloud.open(screen, started);
	}

	/**
	 * The three fields must all be filled before the click, which reads them together.
	 */
	private static void submit(Activity screen, String old, String fresh, String confirm) {
		((EditText) screen.findViewById(R.id.etOldPassCode)).setText(old);
		((EditText) screen.findViewById(R.id.etNewPassCode)).setText(fresh);
		((EditText) screen.findViewById(R.id.etCofirmPass)).setText(confirm);
		tick();
		screen.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void theOperatorChangesThePasswordAndTheNextLoginNeedsTheNewOne() throws Exception {
		// Before the change, the cloud accepts 1002 with 000000; the null after the change
		// therefore shows the old password stopped working.
		assertNotNull(cloud.login("demo", "1002", "000000"));
		cloud.app.username = "1002";
		// This parameter is the one the change overwrites, as the assertion after the final submit
		// shows, so it is seeded with the same old password the cloud knows.
		PosDatabase.saveSysParm("OperatorPwd", "000000");
		PassCodeActivity screen = openFromMenu("修改密码", PassCodeActivity.class);

		submit(screen, "111111", "654321", "654321");
		// The wrong-password toast is awaited because it may arrive after the click returns.
		assertEquals("原密码错误", await(ShadowToast::getTextOfLatestToast));
		submit(screen, "000000", "654321", "654320");
		// The mismatch toast is read without waiting, so it is raised during the click itself.
		assertEquals(screen.getString(R.string.MsgPassCodeCofirm), ShadowToast.getTextOfLatestToast());
		submit(screen, "000000", "654321", "654321");
		// Only a successful change finishes the screen, so waiting for that marks the end of the
		// request.
		await(screen::isFinishing);
		assertEquals(screen.getString(R.string.UpdatePassSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("654321", PosDatabase.getSysParm("OperatorPwd", ""));
		// The new password must be in the stored parameter and in the application token.
		assertEquals("654321", cloud.app.token);
		assertNull(cloud.login("demo", "1002", "000000"));
		assertNotNull(cloud.login("demo", "1002", "654321"));
	}

	/**
	 * The binding screen shows a progress dialog while it loads; the test proceeds only once
	 * ProgressUtil has cleared it.
	 */
	private static UserbindingActivity loaded(UserbindingActivity screen) throws Exception {
		await(() -> ProgressUtil.progressDialog == null);
		return screen;
	}

	@Test
	public void aPhoneIsBoundWithTheSentCodeShowsAsBoundAndIsUnbound() throws Exception {
		UserbindingActivity screen = loaded(openFromMenu("账号绑定", UserbindingActivity.class));
		EditText phone = (EditText) screen.findViewById(R.id.userbind_editText1);
		TextView button = (TextView) screen.findViewById(R.id.userbind_btnPhone);
		phone.setText("16912345678");
		tick();
		button.performClick();
		// A number the screen rejects sets an error on the field.
		assertEquals(screen.getString(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone), phone.getError().toString());
		// No progress dialog means the rejected number started no request.
		assertNull(ProgressUtil.progressDialog);

		phone.setText("13912345678");
		tick();
		button.performClick();
		// The lambda returns null until the latest alert holds the code input, so await keeps
		// polling until that dialog appears.
		AlertDialog ask = await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.findViewById(R.id.input_validate_code) != null ? d : null;
		});
		((EditText) ask.findViewById(R.id.input_validate_code)).setText(cloud.server.sentCode("13912345678"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's text changing to the "binding now" label marks the binding as done, and the
		// field locks.
		await(() -> button.getText().equals(screen.getString(R.string.user_unbinding_binding_now)));
		assertFalse(phone.isEnabled());

		// A second screen instance must show the bound number and a disabled field, which shows
		// the binding outlived the first screen.
		UserbindingActivity again = loaded(cloud.open(UserbindingActivity.class));
		EditText bound = (EditText) again.findViewById(R.id.userbind_editText1);
		TextView unbind = (TextView) again.findViewById(R.id.userbind_btnPhone);
		assertEquals("13912345678", bound.getText().toString());
		assertFalse(bound.isEnabled());
		tick();
		unbind.performClick();
		await(() -> unbind.getText().equals(again.getString(R.string.user_binding_binding_now)));
		// After the unbind, the field is editable again.
		assertTrue(bound.isEnabled());
		assertEquals("已解除绑定", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
