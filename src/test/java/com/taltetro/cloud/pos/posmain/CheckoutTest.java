package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.PortEnumerator;
import com.taltetro.cloud.pos.print.Pty;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout from the sale screen on the seeded tenant: tenders, change, discount, table number, printing. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	private CloudFixture cloud;
	private PosMainActivity sale;
	private PaymentDialog pay;

	@Before
	public void startCloud() throws Exception {
		CloudFixture.resetTapGuard();
		cloud = new CloudFixture();
		ApplicationExt.isDebugMode = true;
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

	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Launcher, login page, demo / 1001 / 123456: the sale screen that the login opens, with its items downloaded. */
	private void logInFromTheLoginPage() throws Exception {
		cloud.app.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, 0).edit()
				.putBoolean(ApplicationExt.UGA_NOT_SHOW_NEXT_TIME_KEY, true).commit();
		ApplicationExt.appName = "";
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> ApplicationExt.appName.equals("1.0"));
		((EditText) main.findViewById(R.id.etTenantCode)).setText("demo");
		((EditText) main.findViewById(R.id.etOperator)).setText("1001");
		((EditText) main.findViewById(R.id.etPassword)).setText("123456");
		tick();
		main.findViewById(R.id.btnLogin).performClick();
		Intent started = await(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(PosMainActivity.class.getName()) ? next : null;
		});
		sale = Robolectric.buildActivity(PosMainActivity.class, started).setup().get();
		await(() -> PosDatabase.hasCategories() && !sale.categories.isEmpty());
	}

	private ActivityController<PosMainActivity> openSaleScreen() throws Exception {
		cloud.logInAsManagerWithItems();
		ActivityController<PosMainActivity> screen = Robolectric.buildActivity(PosMainActivity.class).setup();
		sale = screen.get();
		return screen;
	}

	/** Each code (a mnemonic) searched on the screen goes into the cart. */
	private void add(String... codes) {
		EditText search = (EditText) sale.findViewById(R.id.etBarcode);
		for (String code : codes) {
			tick();
			search.setText(code);
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
	}

	/** 收款: the payment dialog. */
	private PaymentDialog collect() throws Exception {
		PaymentDialog last = sale.settlementDialog;
		tick();
		sale.findViewById(R.id.btnPosPay).performClick();
		pay = await(() -> sale.settlementDialog != last ? sale.settlementDialog : null);
		tick();
		return pay;
	}

	/** Types the digits on a keypad dialog's keys (the payment dialog's, the discount or table keypad) and confirms. */
	private static void keys(Dialog keypad, String digits) {
		for (char c : digits.toCharArray())
			keypad.findViewById(keypad.getContext().getResources().getIdentifier("buttonNum" + c, "id",
					keypad.getContext().getPackageName())).performClick();
		tick();
		keypad.findViewById(R.id.buttonSure).performClick();
	}

	/** The payment dialog's key opens a keypad, which takes the digits. */
	private void keypad(int key, String digits) {
		tick();
		pay.findViewById(key).performClick();
		keys(ShadowDialog.getLatestDialog(), digits);
	}

	/** The cash proposed (what is left to pay) is confirmed, and the sale ends. */
	private void payTheRest() throws Exception {
		keys(pay, "");
		await(() -> !pay.isShowing());
	}

	private void menu(String label) {
		tick();
		sale.findViewById(R.id.btnMore).performClick();
		GridView grid = (GridView) ((LinearLayout) sale.popupMenu.getContentView()).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i).equals(label))
				grid.performItemClick(null, i, i);
	}

	/** A dialog that the tap opened, of the given class; it is closed again. */
	private <T extends Dialog> T opens(int key, Class<T> type) throws Exception {
		tick();
		pay.findViewById(key).performClick();
		T dialog = type.cast(await(() -> type.isInstance(ShadowDialog.getLatestDialog()) ? ShadowDialog.getLatestDialog() : null));
		dialog.dismiss();
		return dialog;
	}

	/** The bill as the cloud stand-in keeps it. */
	private JSONObject committed(String billNo) throws Exception {
		CloudUtil keys = new CloudUtil();
		JSONObject req = new JSONObject();
		req.put("AppName", keys.AppName());
		req.put("PKV", keys.PKV());
		req.put("TenantCode", keys.RequestTenantCode());
		req.put("SessionKey", keys.RequestSessionKey());
		req.put("BillNo", billNo);
		return HttpApi.requestWithTenant(cloud.app, "api/clientbill/query", req, cloud.handler).getJSONObject("Bill");
	}

	/** A network printer on a loopback port: what it is sent, over any number of connections. */
	static final class NetPrinter extends Thread {
		final ServerSocket server;
		final ByteArrayOutputStream got = new ByteArrayOutputStream();

		NetPrinter() throws Exception {
			server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;)
						synchronized (got) {
							got.write(b, 0, n);
						}
				}
			} catch (Exception closed) {
			}
		}

		String text() throws Exception {
			return text("GB2312");
		}

		String text(String charset) throws Exception {
			synchronized (got) {
				return got.toString(charset);
			}
		}

		void use() throws Exception {
			PosDatabase.saveSysParm("UsePrinter", "1");
			PosDatabase.saveSysParm("PrinterIp", "127.0.0.1");
			PosDatabase.saveSysParm("PrinterPort", String.valueOf(server.getLocalPort()));
		}
	}

	@Test
	public void theLoginBringsTheTenantsTendersItemCreationAndAShortBillNumber() throws Exception {
		logInFromTheLoginPage();
		// branch 001, the till's two digits, the time and a four-digit count
		assertEquals(21, sale.billNo.length());
		assertTrue(sale.billNo.startsWith("001"));

		// an unknown 13-digit code is offered for creation
		add("6901234567892");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sale.getString(R.string.posmain_item_create_ask, "6901234567892"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		add("mpdf", "xb");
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
		NetPrinter printer = new NetPrinter();
		printer.use();
		Pty pole = new Pty();
		try {
			PosDatabase.saveSysParm("displayType", "0");
			PosDatabase.saveSysParm("CustDisPort", pole.portSetting());
			sale = Robolectric.buildActivity(PosMainActivity.class).setup().get();
			add("mpdf", "xb");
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
			pole.receivedThrough("\u001BQA17.00\r".getBytes("GB2312"));
			await(() -> !pay.isShowing());
			String receipt = await(() -> printer.text().contains("找零") ? printer.text() : null);
			assertTrue(receipt, receipt.matches("(?s).*实收 +现金 +40\\.00\n.*找零 +现金 +17\\.00\n.*"));
			// the cash paid in, and the change as a row of its own
			JSONArray pays = committed(billNo).getJSONArray("PayFlows");
			assertEquals("40.0 -17.0 2", pays.getJSONObject(0).getDouble("PayAmt") + " " + pays.getJSONObject(1).getDouble("PayAmt")
					+ " " + pays.getJSONObject(1).getInt("PayFlag"));
		} finally {
			pole.close();
			printer.server.close();
		}
	}

	@Test
	public void aBillDiscountAndTheTableNumberTypedInThePaymentDialogReachTheCommittedBill() throws Exception {
		openSaleScreen();
		add("hgr", "kqs");
		String billNo = sale.billNo;
		// the cart's lines, not yet on a table, read back
		assertEquals(2, PosDatabase.queryBill(billNo).saleFlowList.size());
		collect();
		assertEquals("33", ((TextView) pay.findViewById(R.id.tvTotalNeedPay)).getText().toString());
		keypad(R.id.btnBillDiscount, "90");
		assertEquals("29.7", ((TextView) pay.findViewById(R.id.tvTotalNeedPay)).getText().toString());
		keypad(R.id.btn_tablenum, "12");
		payTheRest();
		JSONObject bill = committed(billNo);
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
			sale = Robolectric.buildActivity(PosMainActivity.class).setup().get();
			add("hgr", "kqs");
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
		NetPrinter printer = new NetPrinter();
		printer.use();
		PosDatabase.saveSysParm("kPrinterType", "0");
		screen.pause().resume();
		menu("开钱箱");
		await(() -> printer.text("ISO-8859-1").endsWith("\u001Bp\u0000\u0080\u0080"));

		add("pj");
		collect();
		payTheRest();
		await(() -> printer.text().contains("啤酒"));

		printer.server.close();
		add("pj");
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
		String fixedPort = com.printer.control.PrinterConfig.serialPort;
		try {
			com.printer.control.PrinterConfig.serialPort = new PortEnumerator().listDevicePaths()[Integer.parseInt(jiebao.portSetting()) - 1];
			PosDatabase.saveSysParm("UsePrinter", "9");
			add("pj");
			collect();
			payTheRest();
			byte[] feed = { 0x1B, 0x4A, 0x40 };
			assertTrue(new String(jiebao.receivedThrough(feed), "GB2312").contains("啤酒"));
		} finally {
			com.printer.control.PrinterConfig.serialPort = fixedPort;
			jiebao.close();
		}

		// PAX: machine model BF and its built-in printer
		java.io.File paper = stubs.DeviceOut.file("pax-printer");
		paper.delete();
		sale.getSharedPreferences("isPosin", 0).edit().putString("isPosin", "8").commit();
		PosDatabase.saveSysParm("UsePrinter", "8");
		add("pj");
		collect();
		payTheRest();
		assertTrue(new String(java.nio.file.Files.readAllBytes(paper.toPath()), "GB2312").contains("啤酒"));
	}

	@Test
	public void theResultsOfTheModel8916PayAppAndOfPayExAddTheirPayLines() throws Exception {
		ShadowBuild.setModel("JL8916");
		openSaleScreen();
		add("pj");
		String billNo = sale.billNo;
		collect();
		tick();
		pay.findViewById(R.id.btnAlipay).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(sale).getNextStartedActivityForResult();
		assertEquals("com.jl.pay 89163 800", asked.intent.getAction() + " " + asked.requestCode + " " + asked.intent.getIntExtra("amount", 0));
		shadowOf(sale).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("amount", 800).putExtra("referNo", "R0001"));
		await(() -> !pay.isShowing());
		JSONObject alipay = committed(billNo).getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("ZFB 8.0 R0001", alipay.getString("PaymentCode") + " " + alipay.getDouble("PayAmt") + " " + alipay.getString("PayCardNo"));

		// KoolPos: the third key pays through the cashier app (PayEx)
		PosDatabase.saveSysParm("isKoolpos", "1");
		add("pj");
		billNo = sale.billNo;
		collect();
		tick();
		pay.findViewById(R.id.btnBankCard).performClick();
		asked = shadowOf(sale).getNextStartedActivityForResult();
		assertEquals("cn.koolcloud.pos.PayExScreen 150521 800", asked.intent.getAction() + " " + asked.requestCode + " " + asked.intent.getStringExtra("transAmount"));
		shadowOf(sale).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("transAmount", "800").putExtra("txnId", "T0001"));
		await(() -> !pay.isShowing());
		JSONObject payEx = committed(billNo).getJSONArray("PayFlows").getJSONObject(0);
		assertEquals("SYT 8.0 T0001", payEx.getString("PaymentCode") + " " + payEx.getDouble("PayAmt") + " " + payEx.getString("PayCardNo"));
	}
}
