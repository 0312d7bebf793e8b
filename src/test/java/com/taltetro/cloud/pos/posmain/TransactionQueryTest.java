package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.posmain.SaleScreen.sellForCash;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu's 交易查询: today's bills from the cloud, a bill's lines, its refund (or the grant it asks for) and a reprint. */
@RunWith(RobolectricTestRunner.class)
public class TransactionQueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final TimeZone zone = TimeZone.getDefault();
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00")); // the shop's day is the tenant's
		cloud.logInAsManagerWithItems();
		ApplicationExt.isDebugMode = true;
		PosDatabase.saveSysParm("IsMemberSavingOpen", "Y"); // the fixture's login keeps none of the tenant's SysParms
	}

	@After
	public void stopCloud() {
		TimeZone.setDefault(zone);
		System.clearProperty("stub.device.dir");
	}

	/** The receipts that the Posin printer stand-in has printed whole, each ending with its cut (GS V 0); not one still printing. */
	private String printed(File dir) throws Exception {
		File out = new File(dir, "posin-printer");
		String text = out.exists() ? new String(Files.readAllBytes(out.toPath()), Charset.forName("GB2312")) : "";
		int cut = text.lastIndexOf("\u001DV\u0000");
		return cut < 0 ? "" : text.substring(0, cut + 3);
	}

	@Test
	public void todaysBillsShowTheirLinesARefundIsCommittedAndPrintedOrAsksForAGrantAndABillIsReprinted() throws Exception {
		sale = cloud.open(PosMainActivity.class);
		String cashBill = sellForCash(sale, "pj"); // 啤酒 8.00
		search(sale, "pj");
		String cardBill = sale.billNo;
		PaymentDialog pay = collect(sale);
		tick();
		pay.findViewById(R.id.btnBankCard).performClick(); // the value card
		ValueCardPayDialog card = (ValueCardPayDialog) ShadowDialog.getLatestDialog();
		card.memberInput.setText("800001");
		tick();
		card.findViewById(R.id.tvSearch).performClick();
		await(() -> "张三".equals(card.memberNameView.getText().toString()));
		card.passwordInput.setText("111111");
		tick();
		card.findViewById(R.id.tvSure).performClick();
		await(() -> !pay.isShowing());

		File printer = tmp.newFolder();
		System.setProperty("stub.device.dir", printer.getPath());
		PosDatabase.saveSysParm("UsePrinter", "7");
		menu(sale, "交易查询");
		PosTransactionQueryDialog query = await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof PosTransactionQueryDialog)
					return (PosTransactionQueryDialog) d;
			return null;
		});
		await(() -> query.selectedBill != null);
		assertEquals(cardBill + " " + cashBill, ((BillInfo) query.bills.get(0)).billNo + " " + ((BillInfo) query.bills.get(1)).billNo);
		assertEquals(cardBill, query.selectedBill.billNo);
		assertEquals("啤酒 1.0", ((SaleFlow) query.details.get(0)).itemName + " " + ((SaleFlow) query.details.get(0)).qty);
		assertEquals("M0001", query.memberText.getText().toString());

		// 1001 refunds the value-card bill: committed as a return, the balance comes back, the refund receipt prints
		tick();
		query.findViewById(R.id.btnRefund_transReturn_posmain_transactionquery_dialog).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reason.findViewById(R.id.editTextRefundReason)).setText("顾客退货");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> query.bills.size() == 3 && printed(printer).contains(query.refundBill.billNo));
		assertEquals(1, ((BillInfo) query.bills.get(1)).saleStatus);
		assertEquals(1, cloud.cloudBill(cardBill).getInt("SaleStatus"));
		assertEquals(192.0, cloud.cloudBill(cardBill).getDouble("SavingRemainAmt"), 0.001); // 200 less the 8.00 paid by card
		JSONObject refund = cloud.cloudBill(query.refundBill.billNo);
		assertEquals("1 -8.0 顾客退货", refund.getInt("SaleWay") + " " + refund.getDouble("SaleMoney") + " " + refund.getString("ReturnReason"));
		assertEquals(200.0, refund.getDouble("SavingRemainAmt"), 0.001);

		// 1002 has no Refund right: the refund asks for a grant
		cloud.app.screenWidth = 97;
		query.billListView.performItemClick(null, 2, 2);
		await(() -> cashBill.equals(query.selectedBill.billNo));
		tick();
		query.findViewById(R.id.btnRefund_transReturn_posmain_transactionquery_dialog).performClick();
		assertEquals(sale.getString(R.string.grant_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the cash bill is reprinted
		String before = printed(printer);
		tick();
		query.findViewById(R.id.btnprintbill_posmain_transactionquery_dialog).performClick();
		String reprint = await(() -> printed(printer).length() > before.length() ? printed(printer).substring(before.length()) : null);
		assertTrue(reprint, reprint.contains(cashBill) && reprint.contains(sale.getString(R.string.PrinterBaseBillAgainFlag)));
	}
}
