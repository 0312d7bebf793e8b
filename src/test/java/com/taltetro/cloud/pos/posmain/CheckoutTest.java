package com.taltetro.cloud.pos.posmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.MainActivity;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.Pty;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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

	private void openSaleScreen() throws Exception {
		cloud.logInAsManagerWithItems();
		sale = Robolectric.buildActivity(PosMainActivity.class).setup().get();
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
		tick();
		sale.findViewById(R.id.btnPosPay).performClick();
		pay = await(() -> sale.settlementDialog);
		tick();
		return pay;
	}

	/** Types the amount on the payment dialog's keys and confirms it. */
	private void tender(String amount) {
		for (char c : amount.toCharArray())
			pay.findViewById(c == '.' ? R.id.buttonDot : getId("buttonNum" + c)).performClick();
		tick();
		pay.findViewById(R.id.buttonSure).performClick();
	}

	private static int getId(String name) {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new AssertionError(name);
		}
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
			synchronized (got) {
				return got.toString("GB2312");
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
}
