package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settlement: the pay button opens PaymentDialog, cash pays the bill, and the bill goes to the cloud or, offline, to the local store. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
	private CloudFixture cloud;
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		CloudFixture.resetTapGuard();
		cloud = new CloudFixture();
		cloud.logInAsManagerWithItems();
	}

	@After
	public void stopCloud() {
		cloud.server.stop();
	}

	/** Runs the main looper, its clock too, until the condition holds. */
	static <T> T await(Callable<T> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		throw new AssertionError("timed out");
	}

	/** 啤酒 (8.00) into the cart, 收款, and the proposed amount in cash; returns the bill number. */
	private String payCash() throws Exception {
		sale = Robolectric.buildActivity(PosMainActivity.class).setup().get();
		EditText search = (EditText) sale.findViewById(R.id.etBarcode);
		search.setText("pj");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String billNo = sale.billNo;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		sale.findViewById(R.id.btnPosPay).performClick();
		PaymentDialog pay = await(() -> sale.settlementDialog);
		assertEquals("8.00", pay.inputView.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pay.findViewById(R.id.buttonSure).performClick();
		await(() -> !pay.isShowing());
		assertTrue(sale.saleItems.isEmpty());
		assertNotEquals(billNo, sale.billNo);
		return billNo;
	}

	@Test
	public void aCashSaleIsCommittedToTheCloudAndTheCartStartsANewBill() throws Exception {
		ApplicationExt.isDebugMode = true;
		String billNo = payCash();
		CloudUtil keys = new CloudUtil();
		JSONObject req = new JSONObject();
		req.put("AppName", keys.AppName());
		req.put("PKV", keys.PKV());
		req.put("TenantCode", keys.RequestTenantCode());
		req.put("SessionKey", keys.RequestSessionKey());
		req.put("BillNo", billNo);
		JSONObject bill = HttpApi.requestWithTenant(cloud.app, "api/clientbill/query", req, cloud.handler).getJSONObject("Bill");
		assertEquals(8.0, bill.getDouble("SaleMoney"), 0);
		assertEquals("啤酒", bill.getJSONArray("SaleFlows").getJSONObject(0).getString("ItemName"));
		JSONObject cash = bill.getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("CAS 8.0", cash.getString("PaymentCode") + " " + cash.getDouble("PayAmt"));
		assertNull(NotNetDao.getFirstUndoneBill());
	}

	@Test
	public void offlineTheBillIsStoredLocallyAsUndone() throws Exception {
		ApplicationExt.isDebugMode = false;
		String billNo = payCash();
		BillHeader undone = NotNetDao.getFirstUndoneBill();
		assertEquals(billNo + " N", undone.billNo + " " + undone.done);
		ArrayList<NotNetPayFlow> pays = new ArrayList<NotNetPayFlow>();
		NotNetDao.loadPayFlows(pays, billNo);
		assertEquals(8.0, pays.get(0).payAmount, 0);
	}
}
