package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.cloud.pos.alipay.PayDialog;
import com.taltetro.cloud.pos.model.Product;
import com.taltetro.cloud.rpos.R;

import org.robolectric.shadows.ShadowDialog;

/** Test support: the sale screen's steps as a cashier takes them, the clock passing ClickGuard's 800 ms before each tap. */
public final class SaleScreen {
	private SaleScreen() {
	}

	/** Each code (a mnemonic or barcode) typed in the search field and entered: its item goes into the cart. */
	public static void search(PosMainActivity sale, String... codes) {
		EditText search = (EditText) sale.findViewById(R.id.etBarcode);
		for (String code : codes) {
			tick();
			search.setText(code);
			search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
	}

	/** The category, then the item in its grid. */
	public static void tap(PosMainActivity sale, String category, String item) {
		LinearLayout categories = (LinearLayout) sale.findViewById(R.id.llCategories);
		for (int i = 0; i < categories.getChildCount(); i++)
			if (((TextView) categories.getChildAt(i)).getText().toString().startsWith(category))
				categories.getChildAt(i).performClick();
		GridView grid = (GridView) sale.findViewById(R.id.gvItems);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((Product) grid.getAdapter().getItem(i)).name.equals(item)) {
				grid.performItemClick(null, i, i);
				return;
			}
		fail(item);
	}

	/**
	 * 收款: the payment dialog that this tap opens. Message 10, sent from DataSaveThread, opens it
	 * later, and settlementDialog still holds the last sale's closed one until then.
	 */
	public static PaymentDialog collect(PosMainActivity sale) throws Exception {
		PaymentDialog last = sale.settlementDialog;
		tick();
		sale.findViewById(R.id.btnPosPay).performClick();
		PaymentDialog pay = await(() -> {
			PaymentDialog shown = sale.settlementDialog;
			return shown != last && shown != null && shown.isShowing() ? shown : null;
		});
		tick();
		return pay;
	}

	/** The cash proposed (what is left to pay) is confirmed, and the sale ends: the dialog closes. */
	public static void payTheRest(PaymentDialog pay) throws Exception {
		keys(pay, "");
		await(() -> !pay.isShowing());
	}

	/** The Alipay key, the customer's code and OK; the sale ends. */
	public static void payByAlipay(PaymentDialog pay, String authCode) throws Exception {
		tick();
		pay.findViewById(R.id.btnAlipay).performClick();
		PayDialog aliPay = (PayDialog) ShadowDialog.getLatestDialog();
		((EditText) aliPay.findViewById(R.id.etVoucherNo)).setText(authCode);
		tick();
		aliPay.findViewById(R.id.buttonOk).performClick();
		await(() -> !pay.isShowing());
	}

	/** The items by code into the cart, 收款, and the proposed amount in cash; returns the bill number. */
	public static String sellForCash(PosMainActivity sale, String... codes) throws Exception {
		search(sale, codes);
		String billNo = sale.billNo;
		payTheRest(collect(sale));
		return billNo;
	}

	/** Types the digits (and a dot) on a keypad dialog's keys (the payment dialog's, the discount, price or table keypad) and confirms. */
	public static void keys(Dialog keypad, String digits) {
		for (char c : digits.toCharArray())
			keypad.findViewById(keypad.getContext().getResources().getIdentifier(c == '.' ? "buttonDot" : "buttonNum" + c, "id",
					keypad.getContext().getPackageName())).performClick();
		tick();
		keypad.findViewById(R.id.buttonSure).performClick();
	}

	/**
	 * Ends the sale screen's offline upload (NetSyncThread) and waits for its round to finish, so
	 * that the test reads NotNetDao alone: its one connection is shared by all threads, unguarded.
	 */
	public static void stopUpload(PosMainActivity sale) throws InterruptedException {
		sale.netSyncThread.shutDown();
		sale.netSyncThread.join(30000);
		if (sale.netSyncThread.isAlive())
			fail("the upload goes on");
	}

	/** The more-functions key, then the entry with this label in its menu. */
	public static void menu(PosMainActivity sale, String label) {
		tick();
		sale.findViewById(R.id.btnMore).performClick();
		GridView grid = (GridView) ((LinearLayout) sale.popupMenu.getContentView()).getChildAt(0);
		tick();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i).equals(label)) {
				grid.performItemClick(null, i, i);
				return;
			}
		fail(label);
	}
}
