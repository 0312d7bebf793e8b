/*
 * Robolectric tests for suspending the sale screen's cart to a table number and for the fetch-bill
 * dialog. One pending key does both jobs. With lines in the cart, it opens a keypad that takes the
 * table number and moves the cart into a pending bill. With an empty cart, it opens the fetch
 * dialog. pending, suspend and pendingCount wrap these steps, and the tests check the cart, bill
 * number, pending count and stored bills after each step.
 */
package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.keys;
import static com.taltetro.cloud.pos.posmain.SaleScreen.tap;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Suspending the cart to a table, and the fetch-bill dialog's fetch and delete. */
@RunWith(RobolectricTestRunner.class)
public class PendingBillTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private PosMainActivity sale;

	@Before
	public void logInAndOpen() throws Exception {
		cloud.logInAsManagerWithItems();
		// Each test starts on a new sale screen with an empty cart.
		sale = cloud.open(PosMainActivity.class);
	}

	/** The pending key: with an empty cart it opens the fetch dialog. */
	private FetchBillDialog pending() {
		tick();
		sale.findViewById(R.id.ll_posmain_pending).performClick();
		tick();
		// With lines in the cart the key opens the table keypad instead, so null is returned and
		// suspend uses the latest dialog directly.
		return sale.saleItems.isEmpty() ? (FetchBillDialog) ShadowDialog.getLatestDialog() : null;
	}

	/** The pending key with a new cart: the table number on the keypad, and the cart is suspended to it. */
	private String suspend(String table) {
		// Suspending moves the screen to a new bill number, so the suspended bill's number is read
		// first.
		String billNo = sale.billNo;
		pending();
		keys(ShadowDialog.getLatestDialog(), table);
		tick();
		return billNo;
	}

	private String pendingCount() {
		TextView count = (TextView) sale.findViewById(R.id.tvPendingCount);
		// A hidden counter reads as the empty string, so "no pending bills" compares equal to "".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void aCartSuspendedToATableIsAPendingBillThatTheFetchPutsBackInTheCart() {
		tap(sale, "热菜", "回锅肉");
		tap(sale, "饮品", "矿泉水");
		String billNo = suspend("12");
		assertTrue(sale.saleItems.isEmpty());
		assertEquals("1", pendingCount());
		// After the suspension the cart is empty and the screen is on a new bill.
		assertNotEquals(billNo, sale.billNo);

		FetchBillDialog fetch = pending();
		assertEquals("12", ((TextView) fetch.findViewById(R.id.tvTableNum)).getText().toString());
		fetch.findViewById(R.id.fetchBillReuse).performClick();
		assertFalse(fetch.isShowing());
		assertEquals(2, sale.saleItems.size());
		// Fetching restores the suspended bill's number, and its table lands in cardNo.
		assertEquals(billNo, sale.billNo);
		assertEquals("12", sale.cardNo);
		// The two lines add up to 30.00 + 3.00 = 33.00, the prices these items carry on the sale
		// screen.
		assertEquals("合计：¥33.00", ((TextView) sale.findViewById(R.id.tvTotalAmount)).getText().toString());
		// The fetched bill is no longer pending, so the counter is hidden.
		assertEquals("", pendingCount());

		// the pending key suspends it to its own table again: the same bill is pending once more
		pending();
		// The bill is stored again under the same number rather than added as a second bill.
		assertEquals(1, PosDatabase.countBills());
		assertEquals(billNo, PosDatabase.queryBillNoByTable("12"));
	}

	@Test
	public void deletingAPendingBillRemovesIt() {
		tap(sale, "热菜", "回锅肉");
		// Two bills on tables 8 and 9, each with one item.
		suspend("8");
		tap(sale, "饮品", "矿泉水");
		suspend("9");
		assertEquals("2", pendingCount());
		FetchBillDialog fetch = pending();
		fetch.findViewById(R.id.fetchBillDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the confirmation finish before the count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PosDatabase.countBills());
		// The dialog stays open after a delete so that the remaining bill can still be handled.
		assertTrue(fetch.isShowing());
		fetch.findViewById(R.id.btn_back).performClick();
		// Closing the dialog refreshes the counter to the one bill left.
		assertEquals("1", pendingCount());
	}
}
