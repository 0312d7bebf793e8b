/*
 * Exercises PosDatabase against Robolectric's in-process database: system parameters, bill
 * numbering through CommonUtils.generateBillNo, bills saved and read with their sale and pay
 * flows, pending bills that become unsettled table bills, recovery after a failed insert, and item
 * lookups. The bill helper builds one bill with a single sale flow, and the tests check its enum
 * and member fields after the round trip.
 */
package com.taltetro.cloud.pos.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.ChangeType;
import com.taltetro.cloud.pos.posmain.DiscountType;
import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main database: settings, bills with their sale and pay flows, items. */
@RunWith(RobolectricTestRunner.class)
public class PosDatabaseTest {
	private ApplicationExt app;

	@Before
	public void tenant() {
		app = (ApplicationExt) RuntimeEnvironment.getApplication();
		// Set before each test, since the first test switches lastSyncTime to 8 and shows that
		// parameters saved under 7 are then not found.
		app.lastSyncTime = 7;
		app.lastUpdateTime = 3;
	}

	/**
	 * Builds a return-way table bill for member 42 with one sale flow of two I9 items worth 36.5;
	 * an empty number with dataFlag 0 gives the pending bill, and dataFlag 1 a saved one.
	 */
	private static BillInfo bill(String billNo, int dataFlag) {
		BillInfo bill = new BillInfo();
		bill.billNo = billNo;
		bill.dataFlag = dataFlag;
		bill.saleWay = SaleWay.RETURN;
		bill.saleMoney = 36.5;
		bill.tableNum = "A1";
		bill.billType = OrderType.TABLE;
		bill.memberInfo.id = 42;
		bill.memberInfo.memberCode = "M42";
		bill.saleFlowList = new ArrayList<SaleFlow>();
		SaleFlow flow = new SaleFlow();
		flow.billNo = billNo;
		flow.dataFlag = dataFlag;
		flow.rowNo = 1;
		flow.itemId = 9;
		flow.itemCode = "I9";
		flow.qty = 2;
		flow.amount = 36.5;
		flow.discountType = DiscountType.PromotionsToofer;
		flow.tableNum = "A1";
		bill.saleFlowList.add(flow);
		return bill;
	}

	@Test
	public void settingIsSavedAndReadPerTenant() throws Exception {
		PosDatabase.saveSysParm("ClientCode", "01");
		// A second save under the same key replaces the first, so the read gives "02".
		PosDatabase.saveSysParm("ClientCode", "02");
		assertEquals("02", PosDatabase.getSysParm("ClientCode", ""));
		app.lastSyncTime = 8;
		assertEquals("", PosDatabase.getSysParm("ClientCode", ""));
	}

	@Test
	public void billNumbersRunOnFromBranchAndClientCode() throws Exception {
		PosDatabase.saveSysParm("BranchCode", "001");
		PosDatabase.saveSysParm("ClientCode", "02");
		PosDatabase.saveSysParm("BillDate", "2000-01-01"); // the first bill of a new day
		String first = CommonUtils.generateBillNo();
		String second = CommonUtils.generateBillNo();
		// Branch 001 and client 02 give the prefix 00102; 3 + 2 + 12 time digits + 4 count digits
		// make the 21 characters checked below, and the second call's count is 0002.
		assertTrue(first, first.startsWith("00102") && first.endsWith("0001"));
		assertTrue(second, second.endsWith("0002"));
		// branch, till, yyMMddHHmmss and the count, on a new day as on the same day
		assertEquals(first, 21, first.length());
		assertEquals(second, 21, second.length());
		// generateBillNo records the number it handed out as LastBillNo, so the parameter equals
		// the second number.
		assertEquals(second, PosDatabase.getSysParm("LastBillNo", ""));
	}

	@Test
	public void billWithSaleAndPayFlowsIsSavedAndReadBack() {
		PosDatabase.saveBill(bill("B1", 1));
		NotNetPayFlow pay = new NotNetPayFlow();
		pay.billNo = "B1";
		pay.paymentCode = "CAS";
		pay.payAmount = 40;
		pay.changeAmount = 3.5;
		pay.payFlag = ChangeType.SmallChange.getCode();
		PosDatabase.insertPayFlow(pay);
		// insertPayFlow writes the new row id back into the pay object.
		assertTrue(pay.id > 0);

		BillInfo read = PosDatabase.queryBill("B1");
		assertEquals(SaleWay.RETURN, read.saleWay);
		assertEquals(OrderType.TABLE, read.billType);
		assertEquals(42, read.memberInfo.id);
		assertEquals("M42", read.memberInfo.memberCode);
		assertEquals(DiscountType.PromotionsToofer, read.saleFlowList.get(0).discountType);

		BillInfo detail = PosDatabase.queryBillDetail("B1");
		assertEquals(2, detail.saleFlowList.get(0).qty, 0);
		assertEquals(40, detail.payFlowList.get(0).payAmount, 0);
		assertEquals(3.5, detail.payFlowList.get(0).changeAmount, 0);
		// The flag saved from getCode() reads back equal to SmallChange's ordinal.
		assertEquals(ChangeType.SmallChange.ordinal(), detail.payFlowList.get(0).payFlag);
	}

	@Test
	public void pendingBillBecomesAnUnsettledTableBill() throws Exception {
		// An empty bill number and dataFlag 0 make this the pending bill that loadUnsettledBill
		// and querySaleFlowsUnsettled read.
		BillInfo pending = bill("", 0);
		PosDatabase.saveBillInfo(pending);
		PosDatabase.insertSaleFlow(pending.saleFlowList.get(0));
		BillInfo loaded = new BillInfo();
		PosDatabase.loadUnsettledBill(loaded);
		assertEquals(SaleWay.RETURN, loaded.saleWay);
		assertEquals("M42", loaded.memberInfo.memberCode);
		ArrayList<SaleFlow> lines = new ArrayList<SaleFlow>();
		PosDatabase.querySaleFlowsUnsettled(lines);
		assertEquals("I9", lines.get(0).itemCode);

		// Gives the pending sale flows bill number B2 and table A2; of B2 and the saved MB3,
		// queryUnsettledBills then lists only B2, with the new table on its line.
		assertTrue(PosDatabase.updateSaleFlowsBill("B2", "A2", String.valueOf(System.currentTimeMillis())));
		PosDatabase.saveBill(bill("MB3", 1));
		List bills = PosDatabase.queryUnsettledBills();
		assertEquals(1, bills.size());
		BillInfo b = (BillInfo) bills.get(0);
		assertEquals("B2", b.billNo);
		assertEquals("A2", b.saleFlowList.get(0).tableNum);
	}

	@Test
	public void failedInsertLeavesTheDatabaseUsable() throws Exception {
		// Inserting an empty CurrencyInfo must neither throw nor leave the database unusable: the
		// save and read that follow still work.
		PosDatabase.insertPayment(new CurrencyInfo());
		PosDatabase.saveSysParm("BranchCode", "01");
		assertEquals("01", PosDatabase.getSysParm("BranchCode", ""));
	}

	@Test
	public void itemShortNameColumnIsQueried() {
		RecordInfo item = new RecordInfo();
		item.id = 5;
		item.code = "I5";
		item.name = "可乐";
		item.note = "KL";
		item.terminal = "1";
		PosDatabase.insertItem(item);
		assertEquals("可乐", PosDatabase.queryItemById(5).name);
		// An existing item with no short name gives null, while an unknown id gives the empty
		// string.
		assertNull(PosDatabase.queryItemShortName(5));
		assertEquals("", PosDatabase.queryItemShortName(6));
	}
}
