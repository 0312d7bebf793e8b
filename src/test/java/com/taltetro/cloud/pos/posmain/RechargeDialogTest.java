/*
 * Robolectric tests for the member recharge dialog, checked against the member balance the cloud
 * returns. The member helper fetches a member through BindingRequester and waits for its reply.
 * recharge types one amount into both money fields and confirms. The first test pays in cash,
 * checks the raised balance, and checks that an overdraw is refused and leaves the balance
 * unchanged. The second test sets the cashier-app option and checks the amount handed to the
 * started activity.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member recharge through RechargeDialog and MemberSavingThread moves the balance in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();

	@Before
	public void logInAndDownload() throws Exception {
		cloud.logInAsManagerWithItems();
	}

	private OrderItem member(String code) throws Exception {
		cloud.messages.clear();
		OrderItem member = new OrderItem();
		new BindingRequester(cloud.app, cloud.handler).MemberGet(code, "api/clientmember/memberget", member);
		// The reply's first value is checked before the member is used, so a failed lookup stops
		// the test here.
		assertEquals(1410211739, cloud.awaitResult()[0]);
		return member;
	}

	private void recharge(RechargeDialog dialog, String amount) {
		dialog.rechargeMoneyEdit.setText(amount);
		// The recharge amount and the amount paid are always set equal.
		dialog.payMoneyEdit.setText(amount);
		tick();
		dialog.findViewById(R.id.tvSure).performClick();
	}

	@Test
	public void cashRechargeRaisesTheBalanceAndOverdrawIsRefused() throws Exception {
		PosMainActivity sale = cloud.open(PosMainActivity.class);
		final RechargeDialog dialog = new RechargeDialog(sale, member("800001").id);
		dialog.show();
		// This icon picks cash as the payment.
		dialog.findViewById(R.id.ivRmb).performClick();
		recharge(dialog, "50");
		await(() -> !dialog.isShowing());
		// The seeded balance is 200, so a 50 recharge gives 250.
		assertEquals(250.0, Double.parseDouble(member("800001").extraText), 0.001);

		final RechargeDialog refund = new RechargeDialog(sale, member("800001").id);
		refund.show();
		refund.findViewById(R.id.ivRmb).performClick();
		// A change of −300 against 250 would go below zero, so it is refused.
		recharge(refund, "-300");
		await(() -> "储值余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// The refused change leaves the cloud balance at 250.
		assertEquals(250.0, Double.parseDouble(member("800001").extraText), 0.001);
	}

	/** Through the KoolPos cashier app (SYT) the amount goes in cents; an amount that is no number starts no payment. */
	@Test
	public void theCashierAppIsAskedForTheAmountInCentsAndANonNumberStartsNothing() throws Exception {
		PosDatabase.saveSysParm("isKoolpos", "1");
		PosMainActivity sale = cloud.open(PosMainActivity.class);
		RechargeDialog dialog = new RechargeDialog(sale, member("800001").id);
		dialog.show();
		dialog.findViewById(R.id.ivSyt).performClick();
		// "." parses to no number: the dialog stays open and no activity is started for a result.
		recharge(dialog, ".");
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(sale).getNextStartedActivityForResult());
		recharge(dialog, "19.99");
		// 19.99 is passed as the string "1999", the amount in cents.
		assertEquals("1999", shadowOf(sale).getNextStartedActivityForResult().intent.getStringExtra("transAmount"));
	}
}
