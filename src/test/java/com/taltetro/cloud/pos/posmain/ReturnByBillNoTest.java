package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.collect;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.payByAlipay;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.posmain.SaleScreen.sellForCash;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DeviceOut;

/** Refund by receipt number: the menu's 退货 key opens ReturnByBillNoDialog, each payment is refunded its own way, the return is committed and printed. */
@RunWith(RobolectricTestRunner.class)
public class ReturnByBillNoTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		cloud.logInAsManagerWithItems();
		ApplicationExt.isDebugMode = true;
		// the fixture's login keeps none of the tenant's SysParms (the login screen keeps them)
		PosDatabase.saveSysParm("isUserAliPayV2", "1");
		PosDatabase.saveSysParm("UsePrinter", "7"); // the Posin printer stand-in: receipts go to its file
	}

	/** Types the bill number and presses 查询; waits for its lines or a toast. */
	private void query(Dialog dialog, String billNo) throws Exception {
		ShadowToast.reset();
		((EditText) dialog.findViewById(R.id.prbnEtBox)).setText(billNo);
		dialog.findViewById(R.id.prbnBtnSearchBillData).performClick();
		await(() -> ShadowToast.shownToastCount() > 0 || billNo.equals(
				((TextView) dialog.findViewById(R.id.prbnTvBillNo)).getText().toString()));
	}

	/** Confirms the refund alert; returns the number the return bill is committed under. */
	private String confirmRefund() {
		String returnNo = sale.billNo;
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return returnNo;
	}

	/** Waits for 退货成功; returns the return bill as the cloud keeps it. */
	private JSONObject committed(String returnNo) throws Exception {
		await(() -> "退货成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return cloud.cloudBill(returnNo);
	}

	private static String pay(JSONObject bill) throws Exception {
		JSONObject pay = bill.getJSONArray("PayFlows").getJSONObject(0);
		return bill.getJSONArray("PayFlows").length() + " " + pay.getString("PaymentCode") + " " + pay.getDouble("PayAmt");
	}

	@Test
	public void aReceiptIsRefundedItsOwnWayAndCommittedAsAReturnBill() throws Exception {
		sale = cloud.open(PosMainActivity.class);
		String cashBill = sellForCash(sale, "pj", "mf"); // 啤酒 8 + 米饭 2
		search(sale, "pj");
		String aliBill = sale.billNo;
		payByAlipay(collect(sale), "283456789012345678");

		menu(sale, "退货");
		assertEquals(SaleWay.RETURN, sale.saleBill.saleWay);
		ReturnByBillNoDialog dialog = (ReturnByBillNoDialog) ShadowDialog.getLatestDialog();

		query(dialog, "X0001");
		assertEquals("单据不存在: X0001", ShadowToast.getTextOfLatestToast());

		// one 啤酒 of the cash bill: cash back 8, and the receipt names it
		query(dialog, cashBill);
		ListView lines = (ListView) dialog.findViewById(R.id.prbnListView);
		assertEquals(2, lines.getAdapter().getCount());
		((EditText) lines.getAdapter().getView(0, null, lines).findViewById(R.id.prbnTvItemQntyReturn)).setText("1");
		File receipt = DeviceOut.file("posin-printer");
		Files.deleteIfExists(receipt.toPath());
		dialog.findViewById(R.id.prbnBtnReurnOkey).performClick();
		JSONObject cashReturn = committed(confirmRefund());
		assertEquals(-8.0, cashReturn.getDouble("SaleMoney"), 0);
		assertEquals(1, cashReturn.getInt("SaleWay"));
		assertEquals("1 CAS -8.0", pay(cashReturn));
		assertEquals(SaleWay.SALE, sale.saleBill.saleWay);
		assertTrue(new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GB2312")).contains("啤酒"));

		// the whole Alipay bill: the trade is refunded through PayDialog
		query(dialog, aliBill);
		dialog.findViewById(R.id.prbnBtnReurnAll).performClick();
		// the bill number stays; the amount to refund shows beside it
		assertEquals(aliBill, ((TextView) dialog.findViewById(R.id.prbnTvBillNo)).getText().toString());
		assertEquals("8.0", ((TextView) dialog.findViewById(R.id.prbnTvReturnAmount)).getText().toString());
		String returnNo = confirmRefund();
		tick(); // past ClickGuard's 800 ms since the last tap
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick(); // PayDialog, RETURN
		JSONObject aliReturn = committed(returnNo);
		assertEquals("1 ZFB -8.0", pay(aliReturn));
		JSONObject sold = cloud.cloudBill(aliBill);
		assertEquals(1.0, sold.getJSONArray("SaleFlows").getJSONObject(0).getDouble("ReturnQty"), 0);
		String trade = sold.getJSONArray("PayFlows").getJSONObject(0).getString("PayCardNo");
		assertEquals(trade.substring(0, trade.indexOf('-') + 1), aliReturn.getJSONArray("PayFlows").getJSONObject(0).getString("PayCardNo"));
	}
}
