/*
 * Walks one offline bill through NotNetDao: a header, a pay flow and a sale flow are inserted
 * under the same bill number and read back as undone, with done "N". The bill is then marked "W",
 * after which hasUndoneBill is false while loadUndoneBills still returns it. The order matters:
 * the first null check runs on an empty database, and updateDone must follow the reads that expect
 * "N".
 */
package com.taltetro.cloud.pos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline database: a bill saved without network waits, Done 'N', for the upload. */
@RunWith(RobolectricTestRunner.class)
public class NotNetDaoTest {

	@Test
	public void offlineBillIsStoredUndoneUntilMarked() {
		assertNull(NotNetDao.getFirstUndoneBill());
		BillHeader bill = new BillHeader();
		// The number is a 16-digit prefix plus a 4-digit count; the day part "240315" given to
		// appendLastBillNo below sits inside that prefix.
		bill.billNo = "0101240315120000" + "0007";
		bill.saleMoney = "12.5";
		bill.date = "2024-03-15 12:00:00";
		NotNetDao.insertBill(bill);
		NotNetPayFlow pay = new NotNetPayFlow();
		pay.num = bill.billNo;
		pay.payAmount = 12.5;
		NotNetDao.insertPayFlow(pay);
		SaleFlow flow = new SaleFlow();
		flow.num = bill.billNo;
		flow.itemCode = "I1";
		flow.amount = 12.5;
		NotNetDao.insertSaleFlow(flow);

		assertTrue(NotNetDao.hasUndoneBill());
		BillHeader undone = NotNetDao.getFirstUndoneBill();
		assertEquals(bill.billNo, undone.billNo);
		assertEquals("N", undone.done);
		ArrayList<NotNetPayFlow> pays = new ArrayList<NotNetPayFlow>();
		NotNetDao.loadPayFlows(pays, bill.billNo);
		assertEquals(12.5, pays.get(0).payAmount, 0);
		ArrayList<SaleFlow> flows = new ArrayList<SaleFlow>();
		NotNetDao.loadSaleFlows(flows, bill.billNo);
		assertEquals("I1", flows.get(0).itemCode);
		StringBuffer last = new StringBuffer();
		NotNetDao.appendLastBillNo("240315", last);
		assertEquals(bill.billNo, last.toString());

		NotNetDao.updateDone("W", bill.billNo);
		assertFalse(NotNetDao.hasUndoneBill());
		ArrayList<BillHeader> failed = new ArrayList<BillHeader>();
		NotNetDao.loadUndoneBills(failed);
		assertEquals(bill.date, failed.get(0).date);
	}
}
