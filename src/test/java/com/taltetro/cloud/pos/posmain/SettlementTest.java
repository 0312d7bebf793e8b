/*
 * Checks the single-item cash sale end to end and where the paid bill lands under each
 * ApplicationExt.isDebugMode setting. Both tests go through payCash, which opens the sale screen,
 * adds 啤酒, collects the proposed cash and checks that a new bill has begun. With the mode on, the
 * bill is read back from the cloud fixture and the local store holds no undone bill. With it off,
 * the bill sits in NotNetDao as undone along with its pay flow.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.payTheRest;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.posmain.SaleScreen.stopUpload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.util.CloudFixture;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settlement: the pay button opens PaymentDialog, cash pays the bill, and the bill goes to the cloud or, offline, to the local store. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		cloud.logInAsManagerWithItems();
	}

	/** 啤酒 (8.00) into the cart, 收款, and the proposed amount in cash; returns the bill number. */
	private String payCash() throws Exception {
		sale = cloud.open(PosMainActivity.class);
		search(sale, "pj");
		// Read before paying, because settling replaces sale.billNo with the next bill's number,
		// as the check below shows.
		String billNo = sale.billNo;
		PaymentDialog pay = collect(sale);
		// The dialog proposes what is left to pay: the one 啤酒 at 8.00.
		assertEquals("8.00", pay.inputView.getText().toString());
		payTheRest(pay);
		assertTrue(sale.saleItems.isEmpty());
		assertNotEquals(billNo, sale.billNo);
		return billNo;
	}

	@Test
	public void aCashSaleIsCommittedToTheCloudAndTheCartStartsANewBill() throws Exception {
		ApplicationExt.isDebugMode = true;
		String billNo = payCash();
		JSONObject bill = cloud.cloudBill(billNo);
		assertEquals(8.0, bill.getDouble("SaleMoney"), 0);
		assertEquals("啤酒", bill.getJSONArray("SaleFlows").getJSONObject(0).getString("ItemName"));
		JSONObject cash = bill.getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("CAS 8.0", cash.getString("PaymentCode") + " " + cash.getDouble("PayAmt"));
		// NotNetDao's single connection is shared unguarded with NetSyncThread, so the upload is
		// stopped before the store is read.
		stopUpload(sale);
		assertNull(NotNetDao.getFirstUndoneBill());
	}

	@Test
	public void offlineTheBillIsStoredLocallyAsUndone() throws Exception {
		ApplicationExt.isDebugMode = false;
		String billNo = payCash();
		BillHeader undone = NotNetDao.getFirstUndoneBill();
		// Both fields are joined so that one assertion checks the bill number and the N (not done)
		// flag together.
		assertEquals(billNo + " N", undone.billNo + " " + undone.done);
		ArrayList<NotNetPayFlow> pays = new ArrayList<NotNetPayFlow>();
		// The pay flows are loaded into the list passed in.
		NotNetDao.loadPayFlows(pays, billNo);
		assertEquals(8.0, pays.get(0).payAmount, 0);
	}
}
