/*
 * Robolectric tests for the sale screen's cashier report and offline-bill list, and for the upload
 * of bills kept offline. Bills are produced by pay, which sells 啤酒 for cash or by auth code. The
 * online report sums the cloud's figures and the offline report sums the local store. The offline
 * tests read the offline database on a connection of their own, so they can see each bill's Done
 * mark while the upload thread runs. Network changes go out as the system broadcast, and
 * stopUpload ends the upload loop before the store or the list is checked.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.keys;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.payByAlipay;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.posmain.SaleScreen.sellForCash;
import static com.taltetro.cloud.pos.posmain.SaleScreen.stopUpload;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.awaitAlert;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.NetPrinter;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.rpos.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The menu's cashier report and offline-bill list, and the automatic upload of bills settled offline. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndOfflineBillsTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		cloud.logInAsManagerWithItems();
		// Tests that need the offline path set this back to false, and the network test expects a
		// disconnect to leave it false.
		ApplicationExt.isDebugMode = true;
		sale = cloud.open(PosMainActivity.class);
	}

	/** 啤酒 (8.00) into the cart and 收款; cash pays it unless an Alipay auth code is given. */
	private String pay(String aliPayCode) throws Exception {
		// A null code sells for cash, and sellForCash returns the bill number itself.
		if (aliPayCode == null)
			return sellForCash(sale, "pj");
		search(sale, "pj");
		// The bill number is read before payment, because settling moves the screen to a new bill.
		String billNo = sale.billNo;
		payByAlipay(collect(sale), aliPayCode);
		return billNo;
	}

	/** How many bills the offline store holds with this Done mark, read on a connection of the test's own while the upload thread uses NotNetDao's. */
	private int offlineBills(String done) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(cloud.app.getDatabasePath("notnetcloudRpos.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			// Done is the column the upload marks: N for kept and waiting, and W after a failed
			// upload, as the tests below use it.
			return (int) DatabaseUtils.longForQuery(db, "select count(*) from NotNetBill where Done = ?", new String[] {done});
		} finally {
			db.close();
		}
	}

	/** Sets the report's end to yesterday, before its beginning, so that the period holds nothing, and queries. */
	private static void queryEndingYesterday(CashReportDialog report) {
		tick();
		report.findViewById(R.id.tvEndTime).performClick();
		// Calendar.DATE - 1 gives yesterday, and the picker gets the year, 0-based month and day
		// from it.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker111))
				.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
		tick();
		report.findViewById(R.id.btnQuery).performClick();
	}

	private static List<String> lines(ListView list) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			lines.add((String) list.getAdapter().getItem(i));
		return lines;
	}

	@Test
	public void theReportShowsAndPrintsTheCloudsFiguresAndAnEmptyPeriod() throws Exception {
		// Without this parameter, the auth-code payment in pay could not be taken.
		PosDatabase.saveSysParm("isUserAliPayV2", "1"); // until the tenant's sysparms arrive with the login
		pay(null);
		pay(null);
		pay("283456789012345678");
		NetPrinter printer = cloud.netPrinter();
		printer.use();

		menu(sale, "收银报表");
		CashReportDialog report = (CashReportDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) report.findViewById(R.id.listViewReport);
		// The report is queried only after it has filled in its default end time.
		await(() -> ((TextView) report.findViewById(R.id.tvEndTime)).getText().toString().matches("　结束时间：\\d{4}-.*"));
		tick();
		report.findViewById(R.id.btnQuery).performClick();
		// The wait needs both the progress dialog gone and at least one list line, since the list
		// fills only after the reply.
		await(() -> ProgressUtil.progressDialog == null && list.getAdapter().getCount() > 0);
		List<String> shown = lines(list);
		String text = String.join("\n", shown);
		assertTrue(text, text.contains("收银员：[1001]店长\n"));
		assertTrue(text, text.contains("单据数：3\n"));
		// Two cash bills at 8.00 give 16.00 and one auth-code bill gives 8.00, so the totals are
		// 24.00 in all and 16.00 in cash.
		assertTrue(text, text.contains("\n现金\n  销售笔数：2  金额：16.00\n支付宝\n  销售笔数：1  金额：8.00\n"));
		assertTrue(text, text.contains("  合计金额：24.00\n \n  实收现金：16.00\n"));

		tick();
		report.findViewById(R.id.btnPrint).performClick();
		String printed = printer.text(1);
		// Every line on screen must also appear in the printout, ended by a newline.
		for (String line : shown)
			assertTrue(line, printed.contains(line + "\n"));

		queryEndingYesterday(report);
		await(() -> ProgressUtil.progressDialog == null);
		String empty = String.join("\n", lines(list));
		assertTrue(empty, empty.contains("\n单据数：0\n"));
		// An empty period lists no payment method at all.
		assertFalse(empty, empty.contains("\n现金\n"));
		assertTrue(empty, empty.contains("  合计金额：0.00\n"));
	}

	@Test
	public void offlineTheReportSumsTheCashKeptLocally() throws Exception {
		ApplicationExt.isDebugMode = false;
		pay(null);
		// Paying 20.00 for an 8.00 item leaves 12.00 change.
		search(sale, "pj"); // 20.00 for 8.00: 12.00 change
		PaymentDialog change = collect(sale);
		keys(change, "20");
		await(() -> !change.isShowing());
		menu(sale, "收银报表");
		CashReportDialog report = (CashReportDialog) ShadowDialog.getLatestDialog();
		tick();
		report.findViewById(R.id.tvEndTime).performClick(); // the end is taken to the minute: tomorrow
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker111))
				.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		tick();
		report.findViewById(R.id.btnQuery).performClick();
		tick();
		String text = String.join("\n", lines((ListView) report.findViewById(R.id.listViewReport)));
		// The offline report counts the tendered cash: 8.0 + 20.0 = 28.0 over two sales, and the
		// change is shown as −12.0.
		assertTrue(text, text.contains("\n现金\n销售笔数：2金额:28.0\n找零笔数：1金额:-12.0\n"));
		// Net cash is 28.0 − 12.0 = 16.0, the two items' price.
		assertTrue(text, text.contains("\n实收现金：16.0"));

		queryEndingYesterday(report);
		tick();
		String empty = String.join("\n", lines((ListView) report.findViewById(R.id.listViewReport)));
		assertTrue(empty, empty.contains("\n单据数：0\n"));

		Calendar afternoon = Calendar.getInstance();
		// Calendar months are 0-based, so DECEMBER is used rather than 12; 15:04:05 shows 24-hour
		// form.
		afternoon.set(2026, Calendar.DECEMBER, 17, 15, 4, 5); // the first and last sale times read in 24-hour form
		assertEquals("2026-12-17  15:04:05", CashReportDialog.formatTime(String.valueOf(afternoon.getTimeInMillis())));
	}

	@Test
	public void anOfflineSaleThatCannotBeKeptIsCancelledAndStaysInTheCart() throws Exception {
		ApplicationExt.isDebugMode = false;
		// An empty store has no undone bill, and the call builds the tables the trigger below
		// needs.
		assertNull(NotNetDao.getFirstUndoneBill()); // opens the offline store, which builds its tables
		SQLiteDatabase db = SQLiteDatabase.openDatabase(cloud.app.getDatabasePath("notnetcloudRpos.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The trigger makes every insert into NotNetBill fail, so keeping the sale offline is
		// impossible.
		db.execSQL("create trigger full before insert on NotNetBill begin select raise(fail, 'database or disk is full'); end");
		db.close();
		search(sale, "pj");
		keys(collect(sale), "");
		assertEquals("单据提交失败，本次结算已撤销", shadowOf(awaitAlert(null)).getMessage().toString());
		// The cancelled settlement leaves its line in the cart.
		assertEquals(1, sale.saleItems.size());
		// No bill was stored as waiting.
		assertEquals(0, offlineBills("N"));
	}

	/** Tells the app the network went or came back, as the system does (NetworkStatusReceiver passes it on). */
	private void network(NetworkInfo active) {
		ConnectivityManager cm = (ConnectivityManager) cloud.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		// The broadcast goes through the application so that the app's receiver reacts as it would
		// to the system.
		cloud.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper lets the receiver and the screen's icon update run before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anOfflineSaleIsUploadedByItselfWhenTheNetworkComesBack() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) cloud.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so the test can restore it later.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				false, NetworkInfo.State.DISCONNECTED));
		assertFalse(ApplicationExt.isDebugMode);
		ImageView icon = (ImageView) sale.findViewById(R.id.ivNetwork);
		assertEquals(R.drawable.ic_network_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		String billNo = pay(null);
		BillHeader kept = NotNetDao.getFirstUndoneBill();
		// A sale made offline is kept with the mark N until the upload succeeds.
		assertEquals(billNo + " N", kept.billNo + " " + kept.done);

		network(connected);
		assertEquals(R.drawable.ic_network_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The upload starts on its own once the network is back; the test waits until the cloud
		// holds the bill.
		JSONObject bill = await(() -> cloud.cloudBill(billNo));
		assertEquals(8.0, bill.getDouble("SaleMoney"), 0);
		stopUpload(sale); // its round marks the bill Y on the reply
		// Once the reply is marked, no bill is waiting.
		assertNull(NotNetDao.getFirstUndoneBill());
	}

	@Test
	public void aBillWhoseUploadFailedIsUploadedFromTheOfflineBillList() throws Exception {
		String cloudUrl = cloud.app.serverUrl;
		// Binding a free port and then closing it leaves an address where nothing answers.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		cloud.app.serverUrl = "http://127.0.0.1:" + gone.getLocalPort() + "/";
		gone.close(); // the cloud does not answer: the sale is kept, its upload fails
		String billNo = pay(null);
		// The failed upload marks the bill W.
		await(() -> offlineBills("W") > 0);
		// The upload loop is stopped so it cannot send the bill before the list's upload key does.
		stopUpload(sale); // the list's upload is tried alone
		cloud.app.serverUrl = cloudUrl;

		menu(sale, "离线单据");
		ReturnByBillDialog offline = (ReturnByBillDialog) ShadowDialog.getLatestDialog();
		ListView bills = (ListView) offline.findViewById(R.id.lvOrderNum);
		assertEquals(1, bills.getAdapter().getCount());
		// Clicking the row loads that bill's lines into the dialog's flows.
		bills.performItemClick(bills.getAdapter().getView(0, null, bills), 0, 0);
		assertEquals(billNo, ((TextView) bills.getAdapter().getView(0, null, bills).findViewById(R.id.tvde)).getText().toString());
		assertEquals("啤酒", offline.flows.get(0).itemName);
		tick();
		offline.findViewById(R.id.btnUpload).performClick();
		await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful upload drops the bill from the list.
		assertEquals(0, bills.getAdapter().getCount());
		assertEquals(8.0, cloud.cloudBill(billNo).getDouble("SaleMoney"), 0);
	}
}
