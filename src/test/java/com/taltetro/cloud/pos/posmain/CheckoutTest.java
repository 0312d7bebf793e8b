package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.keys;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.payTheRest;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static com.taltetro.cloud.pos.util.CloudFixture.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.NetPrinter;
import com.taltetro.cloud.pos.print.PortEnumerator;
import com.taltetro.cloud.pos.print.Pty;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Checkout from the sale screen on the seeded tenant: tenders, change, discount, table number, printing. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;
	private PaymentDialog pay;

	@Before
	public void startCloud() throws Exception {
		ApplicationExt.isDebugMode = true;
	}

	/** Launcher, login page, demo / 1001 / 123456: the sale screen that the login opens, with its items downloaded. */
	private void logInFromTheLoginPage() throws Exception {
		cloud.app.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, 0).edit()
				.putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY, true).commit();
		ApplicationExt.appName = "";
		Activity main = cloud.open(MainActivity.class);
		await(() -> ApplicationExt.appName.equals("1.0"));
		((EditText) main.findViewById(R.id.etTenantCode)).setText("demo");
		((EditText) main.findViewById(R.id.etOperator)).setText("1001");
		((EditText) main.findViewById(R.id.etPassword)).setText("123456");
		tick();
		main.findViewById(R.id.btnLogin).performClick();
		Intent started = await(() -> started(main, PosMainActivity.class));
		sale = cloud.open(PosMainActivity.class, started);
		await(() -> PosDatabase.hasCategories() && !sale.categories.isEmpty());
	}

	private ActivityController<PosMainActivity> openSaleScreen() throws Exception {
		cloud.logInAsManagerWithItems();
		ActivityController<PosMainActivity> screen = cloud.start(PosMainActivity.class, null);
		sale = screen.get();
		return screen;
	}

	/** 收款: the payment dialog. */
	private PaymentDialog collect() throws Exception {
		return pay = SaleScreen.collect(sale);
	}

	/** The payment dialog's key opens a keypad, which takes the digits. */
	private void keypad(int key, String digits) {
		tick();
		pay.findViewById(key).performClick();
		keys(ShadowDialog.getLatestDialog(), digits);
	}

	/** A dialog that the tap opened, of the given class; it is closed again. */
	private <T extends Dialog> T opens(int key, Class<T> type) throws Exception {
		tick();
		pay.findViewById(key).performClick();
		T dialog = type.cast(await(() -> type.isInstance(ShadowDialog.getLatestDialog()) ? ShadowDialog.getLatestDialog() : null));
		dialog.dismiss();
		return dialog;
	}

	@Test
	public void theLoginBringsTheTenantsTendersItemCreationAndAShortBillNumber() throws Exception {
		logInFromTheLoginPage();
		// branch 001, the till's two digits, the time and a four-digit count
		assertEquals(21, sale.billNo.length());
		assertTrue(sale.billNo.startsWith("001"));

		// an unknown 13-digit code is offered for creation
		search(sale, "6901234567892");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sale.getString(R.string.posmain_item_create_ask, "6901234567892"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		search(sale, "mpdf", "xb");
		collect();
		opens(R.id.btnAlipay, com.taltetro.cloud.pos.alipay.PayDialog.class);
		opens(R.id.btnWxpay, com.taltetro.cloud.pos.weixin.WxPayDialog.class);
		opens(R.id.btnBankCard, ValueCardPayDialog.class);
		// score: 其他付款's score key
		pay.findViewById(R.id.btnCancel).performClick();
		tick();
		sale.findViewById(R.id.btn_postmain_other_pay).performClick();
		MorePayDialog more = await(() -> ShadowDialog.getLatestDialog() instanceof MorePayDialog ? (MorePayDialog) ShadowDialog.getLatestDialog() : null);
		tick();
		more.findViewById(R.id.btnScore).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ValueCardPayDialog);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
	public void cashAboveTheAmountDueGivesChangeOnTheScreenTheReceiptAndThePoleDisplay() throws Exception {
		logInFromTheLoginPage();
		NetPrinter printer = cloud.netPrinter();
		printer.use();
		Pty pole = new Pty();
		try {
			PosDatabase.saveSysParm("displayType", "0");
			PosDatabase.saveSysParm("CustDisPort", pole.portSetting());
			sale = cloud.open(PosMainActivity.class);
			search(sale, "mpdf", "xb");
			String billNo = sale.billNo;
			collect();
			assertEquals("23", ((TextView) pay.findViewById(R.id.tvTotalNeedPay)).getText().toString());
			// the quick-cash keys show on a screen of 6 inches and more: 20 and 20 make 40
			tick();
			pay.findViewById(R.id.btn_rmb_20).performClick();
			tick();
			pay.findViewById(R.id.btn_rmb_20).performClick();
			assertEquals("40", pay.inputView.getText().toString());
			tick();
			pay.findViewById(R.id.buttonSure).performClick();
			assertEquals("17", ((TextView) pay.findViewById(R.id.tvChgAmount)).getText().toString());
			// the pole shows the change, then on its one line marks it as change with a minus
			String shown = new String(pole.receivedThrough("\u001BQA-17.00\r".getBytes("GB2312")), "GB2312");
			assertTrue(shown, shown.endsWith("\u001BQA17.00\r\u001BQA-17.00\r"));
			await(() -> !pay.isShowing());
			String receipt = await(() -> printer.printed().contains("找零") ? printer.printed() : null);
			assertTrue(receipt, receipt.matches("(?s).*实收 +现金 +40\\.00\n.*找零 +现金 +17\\.00\n.*"));
			// the cash paid in, and the change as a row of its own
			JSONArray pays = cloud.cloudBill(billNo).getJSONArray("PayFlows");
			assertEquals("40.0 -17.0 2", pays.getJSONObject(0).getDouble("PayAmt") + " " + pays.getJSONObject(1).getDouble("PayAmt")
					+ " " + pays.getJSONObject(1).getInt("PayFlag"));
		} finally {
			pole.close();
		}
	}

	/** The quick-cash keys add their notes to the amount typed, past a thousand too. */
	@Test
	public void theQuickCashKeysAddUpBeyondAThousand() throws Exception {
		openSaleScreen();
		search(sale, "pj");
		collect();
		for (int i = 0; i < 11; i++) {
			tick();
			pay.findViewById(R.id.btn_rmb_100).performClick();
		}
		assertEquals("1100", pay.inputView.getText().toString());
	}

	@Test
	public void aBillDiscountAndTheTableNumberTypedInThePaymentDialogReachTheCommittedBill() throws Exception {
		openSaleScreen();
		search(sale, "hgr", "kqs");
		String billNo = sale.billNo;
		// the cart's lines, not yet on a table, read back
		assertEquals(2, PosDatabase.queryBill(billNo).saleFlowList.size());
		collect();
		assertEquals("33", ((TextView) pay.findViewById(R.id.tvTotalNeedPay)).getText().toString());
		keypad(R.id.btnBillDiscount, "90");
		assertEquals("29.7", ((TextView) pay.findViewById(R.id.tvTotalNeedPay)).getText().toString());
		keypad(R.id.btn_tablenum, "12");
		payTheRest(pay);
		JSONObject bill = cloud.cloudBill(billNo);
		assertEquals(29.7, bill.getDouble("SaleMoney"), 0.001);
		assertEquals("牌号:12", bill.getString("CardNo"));
	}

	@Test
	public void aBillSuspendedOnATableReachesTheMainTillWithItsTableAndAmount() throws Exception {
		HttpServer mainTill = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StringBuilder posted = new StringBuilder();
		mainTill.createContext("/", exchange -> {
			java.util.Scanner in = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String body = in.hasNext() ? in.next() : "";
			synchronized (posted) {
				if (exchange.getRequestURI().getPath().equals("/cy/Order/Update"))
					posted.append(body);
			}
			byte[] reply = (body.isEmpty() ? "false" : "{\"Code\":0}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		mainTill.start();
		try {
			cloud.logInAsManagerWithItems();
			for (String[] parm : new String[][] {{"AsClient", "1"}, {"localServiceIp", "127.0.0.1"},
					{"localServicePortSub", String.valueOf(mainTill.getAddress().getPort())}})
				PosDatabase.saveSysParm(parm[0], parm[1]);
			sale = cloud.open(PosMainActivity.class);
			search(sale, "hgr", "kqs");
			tick();
			sale.findViewById(R.id.ll_posmain_pending).performClick();
			keys(ShadowDialog.getLatestDialog(), "5");
			JSONObject bill = new JSONObject(await(() -> {
				synchronized (posted) {
					return posted.length() > 0 ? posted.toString() : null;
				}
			})).getJSONObject("Data");
			assertEquals("5 33.0", bill.getString("CardNo") + " " + bill.getDouble("SaleMoney"));
		} finally {
			mainTill.stop(0);
		}
	}

	@Test
	public void aReceiptPrintsOnTheNetworkPrinterTheDrawerOpensAndAPrinterThatCannotBeReachedEndsTheSaleWithItsError() throws Exception {
		ActivityController<PosMainActivity> screen = openSaleScreen();
		// the settings screen, opened from the sale screen: a network receipt printer, no kitchen printer
		NetPrinter printer = cloud.netPrinter();
		printer.use();
		PosDatabase.saveSysParm("kPrinterType", "0");
		screen.pause().resume();
		menu(sale, "开钱箱");
		await(() -> printer.text("ISO-8859-1").endsWith("\u001Bp\u0000\u0080\u0080"));

		search(sale, "pj");
		collect();
		payTheRest(pay);
		await(() -> printer.text().contains("啤酒"));

		printer.close();
		search(sale, "pj");
		collect();
		keys(pay, "");
		AlertDialog failed = await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && shadowOf(latest).getMessage().toString().startsWith(sale.getString(R.string.pospay_Message1008)) ? latest : null;
		});
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !pay.isShowing());
	}

	@Test
	public void theJieBaoAndPaxBuiltInPrintersPrintTheReceipt() throws Exception {
		openSaleScreen();
		PosDatabase.saveSysParm("kPrinterType", "0");
		// JieBao: its printer's fixed port stands on a pseudo-terminal
		Pty jiebao = new Pty();
		String fixedPort = com.printer.control.PrinterConfig.printerPort;
		try {
			com.printer.control.PrinterConfig.printerPort = new PortEnumerator().listDevicePaths()[Integer.parseInt(jiebao.portSetting()) - 1];
			PosDatabase.saveSysParm("UsePrinter", "9");
			search(sale, "pj");
			collect();
			payTheRest(pay);
			byte[] feed = { 0x1B, 0x4A, 0x40 };
			assertTrue(new String(jiebao.receivedThrough(feed), "GB2312").contains("啤酒"));
			assertEquals(9600, jiebao.baud()); // the printer's speed, not the serial port's 115200
		} finally {
			com.printer.control.PrinterConfig.printerPort = fixedPort;
			jiebao.close();
		}

		// PAX: machine model BF and its built-in printer
		java.io.File paper = stubs.DeviceOut.file("pax-printer");
		paper.delete();
		sale.getSharedPreferences("isPosin", 0).edit().putString("isPosin", "8").commit();
		PosDatabase.saveSysParm("UsePrinter", "8");
		search(sale, "pj");
		collect();
		payTheRest(pay);
		assertTrue(new String(java.nio.file.Files.readAllBytes(paper.toPath()), "GB2312").contains("啤酒"));
	}

	@Test
	public void theResultsOfTheModel8916PayAppAndOfPayExAddTheirPayLines() throws Exception {
		ShadowBuild.setModel("JL8916");
		openSaleScreen();
		search(sale, "pj");
		String billNo = sale.billNo;
		collect();
		tick();
		pay.findViewById(R.id.btnAlipay).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(sale).getNextStartedActivityForResult();
		assertEquals("com.jl.pay 89163 800", asked.intent.getAction() + " " + asked.requestCode + " " + asked.intent.getIntExtra("amount", 0));
		shadowOf(sale).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("amount", 800).putExtra("referNo", "R0001"));
		await(() -> !pay.isShowing());
		JSONObject alipay = cloud.cloudBill(billNo).getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("ZFB 8.0 R0001", alipay.getString("PaymentCode") + " " + alipay.getDouble("PayAmt") + " " + alipay.getString("PayCardNo"));

		// KoolPos: the third key pays through the cashier app (PayEx)
		PosDatabase.saveSysParm("isKoolpos", "1");
		search(sale, "pj");
		billNo = sale.billNo;
		collect();
		tick();
		pay.findViewById(R.id.btnBankCard).performClick();
		asked = shadowOf(sale).getNextStartedActivityForResult();
		assertEquals("cn.koolcloud.pos.PayExScreen 150521 800", asked.intent.getAction() + " " + asked.requestCode + " " + asked.intent.getStringExtra("transAmount"));
		shadowOf(sale).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("transAmount", "800").putExtra("txnId", "T0001"));
		await(() -> !pay.isShowing());
		JSONObject payEx = cloud.cloudBill(billNo).getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("SYT 8.0 T0001", payEx.getString("PaymentCode") + " " + payEx.getDouble("PayAmt") + " " + payEx.getString("PayCardNo"));
	}
}
