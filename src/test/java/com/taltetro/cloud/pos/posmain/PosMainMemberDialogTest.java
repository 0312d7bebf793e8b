/*
 * Robolectric tests for the member dialog that the sale screen's menu opens. A member found by
 * code or read from a card reader is attached to the bill, edited, or given a recharge. The
 * card-reader tests write card files into a directory. The system property set in setup names that
 * directory, and teardown clears it. search waits for the name 张三 to appear, so it fits only that
 * member's codes. Several checks confirm results against the cloud: a settled bill drops the
 * member, and a direct member lookup returns the edited phone.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member dialog from the sale screen's menu: the bill's member, editing, recharge and the card readers. */
@RunWith(RobolectricTestRunner.class)
public class PosMainMemberDialogTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;
	/**
	 * Tests drop card files here for the readers to pick up, as the reader tests show.
	 */
	private final File devices = new File("target/member-devices");

	@Before
	public void logInAndDownload() throws Exception {
		cloud.logInAsManagerWithItems();
		devices.mkdirs();
		// The directory is handed over through a system property, so it must be set before any
		// dialog opens.
		System.setProperty("stub.device.dir", devices.getPath());
	}

	@After
	public void stopCloud() {
		// The property is cleared so it does not carry over into other test classes run in the
		// same JVM.
		System.clearProperty("stub.device.dir");
	}

	/** Opens the sale screen and taps the menu's 会员 key. */
	private PosMainMemberDialog openFromMenu() {
		sale = cloud.open(PosMainActivity.class);
		menu(sale, "会员");
		// The type is checked first so that a missing dialog fails with a message rather than a
		// ClassCastException.
		if (!(ShadowDialog.getLatestDialog() instanceof PosMainMemberDialog))
			fail("no member dialog");
		return (PosMainMemberDialog) ShadowDialog.getLatestDialog();
	}

	private static void tap(PosMainMemberDialog dialog, int id) {
		// Every click in this class goes through tick first.
		tick();
		dialog.findViewById(id).performClick();
	}

	private static String text(PosMainMemberDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void search(PosMainMemberDialog dialog, String code) throws Exception {
		dialog.searchEdit.setText(code);
		tap(dialog, R.id.btnMemberSearch);
		// The wait succeeds only when the result is member 张三, so this helper suits that member's
		// codes alone.
		await(() -> text(dialog, R.id.tvMemberName).equals("张三"));
	}

	@Test
	public void theMenusMemberKeyPutsAMemberOnTheBillAndTheNextBillHasNone() throws Exception {
		PosMainMemberDialog dialog = openFromMenu();
		search(dialog, "800001");
		// The bottom button with no editing active puts the found member on the bill and closes
		// the dialog.
		tap(dialog, R.id.btnMemberButtom);
		assertFalse(dialog.isShowing());
		assertEquals("M0001", sale.saleBill.memberInfo.memberCode);
		TextView memberLine = (TextView) sale.findViewById(R.id.tvMemberInfo);
		assertTrue(memberLine.isShown());
		assertTrue(memberLine.getText().toString().contains("张三"));

		// a cash settlement starts a new bill (shown under the paid notice) without the member
		SaleScreen.search(sale, "pj");
		String billNo = sale.billNo;
		PaymentDialog pay = collect(sale);
		pay.findViewById(R.id.buttonSure).performClick();
		// A changed bill number marks the settlement done and the new bill started.
		await(() -> !sale.billNo.equals(billNo));
		// A member id of 0 on the new bill means no member is attached.
		assertEquals(0, sale.saleBill.memberInfo.id);
		assertEquals(View.GONE, memberLine.getVisibility());
	}

	@Test
	public void anEditedMemberIsUpdatedAfterABadPhoneIsCorrected() throws Exception {
		PosMainMemberDialog dialog = openFromMenu();
		search(dialog, "800001");
		// The edit key unlocks the member fields, which the phone check below relies on.
		tap(dialog, R.id.editMemberInfo);
		EditText phone = (EditText) dialog.findViewById(R.id.tvPhoneNO);
		assertTrue(phone.isEnabled());
		phone.setText("12345");
		tap(dialog, R.id.btnMemberButtom);
		// A five-digit phone is refused on the field itself, and nothing is saved.
		assertEquals("手机号码格式不正确", phone.getError().toString());
		phone.setText("13912345678");
		tap(dialog, R.id.btnMemberButtom);
		await(() -> "会员资料已保存".equals(ShadowToast.getTextOfLatestToast()));
		// A successful save locks the fields again.
		assertFalse(phone.isEnabled());

		// Old messages are cleared so that awaitResult reads the reply to this lookup only.
		cloud.messages.clear();
		OrderItem member = new OrderItem();
		// A lookup by the new phone straight against the cloud shows the edit reached the server,
		// not only the dialog.
		new BindingRequester(cloud.app, cloud.handler).MemberGet("13912345678", "api/clientmember/memberget", member);
		cloud.awaitResult();
		assertEquals("92001 张三", member.id + " " + member.itemName);
	}

	@Test
	public void theReadAndRechargeKeysAnswerTheFirstTap() throws Exception {
		// the KoolPos contactless reader holds 张三's card: its number in sector 2, key A the default
		byte[] card = new byte[1024];
		card[0] = 0x11;
		// Offset 8 * 16 = 128 puts the six code digits at the start of the 16-byte block 8.
		System.arraycopy("800001".getBytes(StandardCharsets.US_ASCII), 0, card, 8 * 16, 6);
		// Bytes 176 to 181 (block 11 at 16 bytes each) are all set to 0xFF.
		Arrays.fill(card, 11 * 16, 11 * 16 + 6, (byte) 0xFF);
		Files.write(new File(devices, "koolcloud-contactless-card").toPath(), card);
		PosDatabase.saveSysParm("isKoolpos", "1");
		// With member saving open, the recharge key is active.
		PosDatabase.saveSysParm("IsMemberSavingOpen", "Y");
		PosMainMemberDialog dialog = openFromMenu();
		tap(dialog, R.id.btnRead);
		await(() -> text(dialog, R.id.tvMemberName).equals("张三"));

		tap(dialog, R.id.btnMemberRecharge);
		// The recharge key opens the recharge dialog on its first tap, not a second.
		assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
		ShadowDialog.getLatestDialog().dismiss();
		dialog.dismiss();
	}

	@Test
	public void thePaxStripeReaderLoadsTheSwipedMember() throws Exception {
		cloud.app.getSharedPreferences("isPosin", 0).edit().putString("isPosin", "8").commit();
		PosMainMemberDialog dialog = openFromMenu();
		// The swipe file is written after the dialog is open, so the reader picks it up while the
		// dialog is showing.
		Files.write(new File(devices, "pax-msr-card").toPath(),
				"\n800001=49121010000\n".getBytes(StandardCharsets.US_ASCII));
		await(() -> text(dialog, R.id.tvMemberName).equals("张三"));
		// The reader deletes the file once it has read it.
		assertFalse(new File(devices, "pax-msr-card").exists());
		tap(dialog, R.id.btn_back);
		assertFalse(dialog.isShowing());
	}
}
