package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu's 交易查询: today's bills from the cloud, a bill's lines, its refund (or the grant it asks for) and a reprint. */
@RunWith(RobolectricTestRunner.class)
public class TransactionQueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final TimeZone zone = TimeZone.getDefault();
	private CloudFixture cloud;
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00")); // the shop's day is the tenant's
		CloudFixture.resetTapGuard();
		cloud = new CloudFixture();
		cloud.logInAsManagerWithItems();
		ApplicationExt.isDebugMode = true;
		PosDatabase.saveSysParm("IsMemberSavingOpen", "Y"); // the login's download does not bring it yet
	}

	@After
	public void stopCloud() {
		cloud.server.stop();
		TimeZone.setDefault(zone);
		System.clearProperty("stub.device.dir");
	}

	private static <T> T await(Callable<T> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		throw new AssertionError("timed out");
	}

	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 啤酒 (8.00) into the cart and 收款: the payment dialog. */
	private PaymentDialog sellBeer() throws Exception {
		EditText search = (EditText) sale.findViewById(R.id.etBarcode);
		search.setText("pj");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		tick();
		sale.findViewById(R.id.btnPosPay).performClick();
		return await(() -> sale.settlementDialog);
	}

	/** The bill as the cloud stand-in holds it. */
	private JSONObject cloudBill(String billNo) throws Exception {
		CloudUtil keys = new CloudUtil();
		JSONObject req = new JSONObject();
		req.put("AppName", keys.AppName());
		req.put("PKV", keys.PKV());
		req.put("TenantCode", keys.RequestTenantCode());
		req.put("SessionKey", keys.RequestSessionKey());
		req.put("BillNo", billNo);
		return HttpApi.requestWithTenant(cloud.app, "api/clientbill/query", req, cloud.handler).getJSONObject("Bill");
	}

	private String printed(File dir) throws Exception {
		File out = new File(dir, "posin-printer");
		return out.exists() ? new String(Files.readAllBytes(out.toPath()), Charset.forName("GB2312")) : "";
	}

	@Test
	public void todaysBillsShowTheirLinesARefundIsCommittedAndPrintedOrAsksForAGrantAndABillIsReprinted() throws Exception {
		sale = Robolectric.buildActivity(PosMainActivity.class).setup().get();
		String cashBill = sale.billNo;
		PaymentDialog pay = sellBeer();
		tick();
		pay.findViewById(R.id.buttonSure).performClick();
		await(() -> !pay.isShowing());
		sale.settlementDialog = null;
		String cardBill = sale.billNo;
		PaymentDialog pay2 = sellBeer();
		tick();
		pay2.findViewById(R.id.btnBankCard).performClick(); // the value card
		ValueCardPayDialog card = (ValueCardPayDialog) ShadowDialog.getLatestDialog();
		card.memberInput.setText("800001");
		tick();
		card.findViewById(R.id.tvSearch).performClick();
		await(() -> "张三".equals(card.memberNameView.getText().toString()));
		card.passwordInput.setText("111111");
		tick();
		card.findViewById(R.id.tvSure).performClick();
		await(() -> !pay2.isShowing());

		File printer = tmp.newFolder();
		System.setProperty("stub.device.dir", printer.getPath());
		PosDatabase.saveSysParm("UsePrinter", "7");
		tick();
		sale.findViewById(R.id.btnMore).performClick();
		GridView menu = (GridView) ((LinearLayout) sale.popupMenu.getContentView()).getChildAt(0);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals("交易查询"))
				menu.performItemClick(null, i, i);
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
		assertEquals(1, cloudBill(cardBill).getInt("SaleStatus"));
		assertEquals(192.0, cloudBill(cardBill).getDouble("SavingRemainAmt"), 0.001); // 200 less the 8.00 paid by card
		JSONObject refund = cloudBill(query.refundBill.billNo);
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
