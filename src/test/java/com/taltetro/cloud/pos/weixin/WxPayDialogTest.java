/*
 * Runs WxPayDialog inside a Robolectric activity against the logged-in cloud fixture. pay() builds
 * the dialog for a sale or a return, types the auth code and presses OK. Each test then waits for
 * one of two things: the amount callback, which writes into the shared result array, or an alert.
 * One test pays 12.5, refunds that trade in full and expects a further refund to be refused. The
 * other expects a refused auth code to end in an alert whose button closes the dialog without any
 * callback.
 */
package com.taltetro.cloud.pos.weixin;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WxPayDialogTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private Activity activity;
	/**
	 * The callback fills this array with the amount in [0] and the trade number in [1]. Tests wait
	 * for [1] to become non-null, so [1] is reset to null before waiting for a later callback.
	 */
	private final Object[] result = new Object[2];

	@Before
	public void start() throws Exception {
		assertNotNull(cloud.login("demo", "1001", "123456"));
		activity = cloud.open(Activity.class);
	}

	/** Opens the dialog as PaymentDialog (sale) or ReturnByBillNoDialog (return) does, types the code and pays. */
	private WxPayDialog pay(SaleWay way, double amount, String tradeNo, String authCode) {
		WxPayDialog dialog = new WxPayDialog(activity, way, "B001", amount, tradeNo);
		AmountCallback cb = (sum, trade) -> { result[0] = sum; result[1] = trade; };
		// Returns report through resultCallback and sales through callback, so the one lambda is
		// set on whichever field this way uses.
		if (way == SaleWay.RETURN) dialog.resultCallback = cb; else dialog.callback = cb;
		dialog.show();
		((TextView) dialog.findViewById(R.id.etAuthCode)).setText(authCode);
		dialog.findViewById(R.id.buttonOk).performClick();
		return dialog;
	}

	private String alertMessage() throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void micropaySettlesAndRefundGivesBackOnlyWhatItTook() throws Exception {
		WxPayDialog dialog = pay(SaleWay.SALE, 12.5, "", "134567890123456789");
		await(() -> result[1] != null);
		assertEquals(12.5, (Double) result[0], 0);
		String tradeNo = (String) result[1];
		assertEquals(false, dialog.isShowing());

		result[1] = null;
		pay(SaleWay.RETURN, 12.5, tradeNo, "");
		await(() -> result[1] != null);
		assertEquals(tradeNo, result[1]);

		// The 12.5 just refunded was the whole trade, so even 0.01 more is refused and ends in an
		// alert rather than the callback. result is not reset here because the test waits for the
		// alert instead.
		pay(SaleWay.RETURN, 0.01, tradeNo, "");
		assertEquals("支付失败:退款金额超过可退金额", alertMessage());
	}

	@Test
	public void refusedMicropayReachesTheFailureHandlerWithTheServersMessage() throws Exception {
		WxPayDialog dialog = pay(SaleWay.SALE, 8, "", "999");
		assertEquals("支付失败:付款码无效", alertMessage());
		// 否 ends the payment and closes the pay dialog
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that the dismissal queued by the click has run before isShowing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, dialog.isShowing());
		assertEquals(null, result[1]);
	}
}
