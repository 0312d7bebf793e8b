package com.taltetro.cloud.pos.alipay;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Alipay barcode pay and refund through PayDialog against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private Object[] result;

	@Before
	public void login() throws Exception {
		assertNotNull(cloud.login("demo", "1002", "000000"));
	}

	/** Opens the dialog, enters the code, presses OK and waits for the result or a toast. */
	private void pay(SaleWay way, String authCode, String tradeNo) throws Exception {
		result = null;
		CloudFixture.resetTapGuard();
		PayDialog dialog = new PayDialog(cloud.app, way, "B0001", 12.5, tradeNo);
		// a sale reports to resultListener, a refund to resultCallback (as ReturnByBillNoDialog sets it)
		if (way == SaleWay.SALE)
			dialog.resultListener = (amount, no) -> result = new Object[]{amount, no};
		else
			dialog.resultCallback = (amount, no) -> result = new Object[]{amount, no};
		dialog.show();
		dialog.voucherNoEdit.setText(authCode);
		dialog.findViewById(R.id.buttonOk).performClick();
		await(() -> result != null || ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void validCodeSettlesAndRefundReturnsIt() throws Exception {
		pay(SaleWay.SALE, "283456789012345678", "");
		assertEquals(12.5, (Double) result[0], 0);
		String no = (String) result[1];
		assertTrue(no, no.matches("\\d+01-\\d{28}"));

		// the refund dialog names the recorded out_trade_no; the result goes to its callback
		pay(SaleWay.RETURN, "", no.substring(0, no.indexOf('-')));
		assertEquals(12.5, (Double) result[0], 0);
		assertEquals(no.substring(0, no.indexOf('-') + 1), result[1]);
	}

	@Test
	public void invalidCodeIsRefusedWithTheServersMessage() throws Exception {
		pay(SaleWay.SALE, "123456", "");
		assertNull(result);
		assertEquals("支付授权码无效", ShadowToast.getTextOfLatestToast());
	}
}
