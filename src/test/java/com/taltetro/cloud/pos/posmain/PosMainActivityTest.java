package com.taltetro.cloud.pos.posmain;

import static com.taltetro.cloud.pos.posmain.SaleScreen.keys;
import static com.taltetro.cloud.pos.posmain.SaleScreen.menu;
import static com.taltetro.cloud.pos.posmain.SaleScreen.search;
import static com.taltetro.cloud.pos.posmain.SaleScreen.tap;
import static com.taltetro.cloud.pos.util.CloudFixture.await;
import static com.taltetro.cloud.pos.util.CloudFixture.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.ListItemHolder;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.posmain.a.AddSaleDialog;
import com.taltetro.cloud.pos.print.NetPrinter;
import com.taltetro.cloud.pos.print.Pty;
import com.taltetro.cloud.pos.util.CloudFixture;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sale screen against the seeded cloud stand-in: items, cart lines, line editor, grants, menu. */
@RunWith(RobolectricTestRunner.class)
public class PosMainActivityTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();
	private ApplicationExt app;
	private PosMainActivity sale;

	@Before
	public void logInAndDownload() throws Exception {
		app = cloud.app;
		cloud.logInAsManagerWithItems();
	}

	private void open() {
		sale = cloud.open(PosMainActivity.class);
	}

	private String category(String name) {
		for (ListItemHolder holder : sale.categories)
			if (holder.name.equals(name))
				return holder.textView.getText().toString();
		return null;
	}

	/** A cart row as the list draws it, with its buttons' listeners. */
	private View row(int i) {
		return sale.saleFlowAdapter.getView(i, null, (ListView) sale.findViewById(R.id.lvSaleFlow));
	}

	private String text(int id) {
		return ((TextView) sale.findViewById(id)).getText().toString();
	}

	private static void grant(GrantDialog grant, String operator, String password) {
		grant.operatorInput.setText(operator);
		grant.passwordInput.setText(password);
		tick();
		grant.findViewById(R.id.buttonGrant).performClick();
	}

	@Test
	public void anItemTapPutsALineWithItsPriceSpecsAreAskedForAndFlavorsAddTheirPrice() throws Exception {
		open();
		tap(sale, "饮品", "矿泉水");
		assertEquals(1, sale.saleItems.size());
		assertEquals(3.0, sale.saleItems.get(0).price, 0);
		assertEquals("合计：¥3.00", text(R.id.tvTotalAmount));
		tap(sale, "饮品", "奶茶");
		SpecDialog spec = (SpecDialog) ShadowDialog.getLatestDialog();
		((GridView) spec.findViewById(R.id.gridViewSpecItemDisplay)).performItemClick(null, 1, 1);
		assertFalse(spec.isShowing());
		SaleFlow milkTea = sale.saleItems.get(1);
		assertEquals("大杯 15.0", milkTea.itemSpecName + " " + milkTea.price);
		assertEquals("饮品(2)", category("饮品"));

		// the line editor's flavors: 加蛋 adds 2.00 to the line
		row(1).findViewById(R.id.btnDiscount).performClick();
		SaleFoodDetailDialog editor = (SaleFoodDetailDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < editor.tastes.size(); i++)
			if (((CartItem) editor.tastes.get(i)).name.equals("加蛋"))
				((GridView) editor.findViewById(R.id.gv_taste)).performItemClick(null, i, i);
		editor.findViewById(R.id.tv_ok).performClick();
		assertEquals(2.0, milkTea.flavorAddAmount, 0);
		assertEquals("合计：¥20.00", text(R.id.tvTotalAmount));
	}

	@Test
	public void plusAndMinusChangeTheQuantityAndTheLastMinusRemovesTheLine() throws Exception {
		open();
		tap(sale, "热菜", "回锅肉");
		row(0).findViewById(R.id.btnAdd1).performClick();
		assertEquals(2.0, sale.saleItems.get(0).qty, 0);
		assertEquals("合计：¥60.00", text(R.id.tvTotalAmount));
		tick();
		row(0).findViewById(R.id.btnDec1).performClick();
		assertEquals(1.0, sale.saleItems.get(0).qty, 0);
		tick();
		row(0).findViewById(R.id.btnDec1).performClick();
		assertTrue(sale.saleItems.isEmpty());
		assertEquals("热菜", category("热菜"));
		assertTrue(stored().isEmpty());
	}

	/** A promotion for every customer (member category -1) of item 50000 + code - 1000. */
	private static void promotion(long id, DiscountType type, String code, String name) {
		ItemRecord p = new ItemRecord();
		p.id = id;
		p.modeType = String.valueOf(type.getCode());
		p.itemCode = code;
		p.itemId = String.valueOf(49000 + Long.parseLong(code));
		p.itemName = name;
		p.promoLimit = "-1";
		p.beginDate = p.endDate = "2024-01-01T00:00:00";
		PosDatabase.insertPromotionItem(p);
	}

	@Test
	public void buyOneGetOneAddsAFreeLineThatFollowsItsItemAndHalfPriceMakesEverySecondLineHalf() throws Exception {
		promotion(1, DiscountType.PromotionsToofer, "1026", "雪碧");
		promotion(2, DiscountType.PromotionsEvenHalfPrice, "1030", "啤酒");
		open();
		tap(sale, "饮品", "雪碧");
		assertEquals(2, sale.saleItems.size());
		assertEquals(DiscountType.PromotionsToofer, sale.saleItems.get(1).discountType);
		row(0).findViewById(R.id.btnAdd1).performClick();
		assertEquals("2.0 2.0", sale.saleItems.get(0).qty + " " + sale.saleItems.get(1).qty);
		assertEquals("合计：¥10.00", text(R.id.tvTotalAmount));

		tap(sale, "饮品", "啤酒");
		tap(sale, "饮品", "啤酒");
		assertEquals("8.0 4.0", sale.saleItems.get(2).price + " " + sale.saleItems.get(3).price);
		// its lines keep their quantity: + adds another line
		tick();
		row(3).findViewById(R.id.btnAdd1).performClick();
		assertEquals(5, sale.saleItems.size());
		assertEquals(8.0, sale.saleItems.get(4).price, 0);
	}

	@Test
	public void aPriceChangeBeyondTheOperatorsRightsAsksForAGrantAndTheGrantedPriceApplies() throws Exception {
		app.screenWidth = 97; // 1002: no ChangePrice
		open();
		tap(sale, "热菜", "麻婆豆腐");
		row(0).findViewById(R.id.btnDiscount).performClick();
		SaleFoodDetailDialog editor = (SaleFoodDetailDialog) ShadowDialog.getLatestDialog();
		editor.findViewById(R.id.tv_sale_price).performClick();
		keys(ShadowDialog.getLatestDialog(), "9");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sale.getString(R.string.posmain_Message0008), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GrantDialog grant = (GrantDialog) ShadowDialog.getLatestDialog();
		grant(grant, "1002", "000000"); // 1002 cannot grant it either
		assertEquals("该操作员没有此权限", await(ShadowToast::getTextOfLatestToast));
		assertEquals(18.0, editor.item.price, 0);
		grant(grant, "1001", "123456");
		await(() -> editor.item.price == 9.0);
		assertEquals(DiscountType.ChangePriceOne, editor.item.discountType);
		editor.findViewById(R.id.tv_ok).performClick();
		assertEquals("合计：¥9.00", text(R.id.tvTotalAmount));
		assertEquals(9.0, stored().get(0).price, 0);
	}

	/** The line editor's price and quantity keypads: the line's amount is their product, rounded half up to the cent. */
	@Test
	public void aPriceAndAQuantityTypedInTheLineEditorGiveTheLineAmountRoundedToTheCent() throws Exception {
		open();
		tap(sale, "主食", "米饭");
		row(0).findViewById(R.id.btnDiscount).performClick();
		SaleFoodDetailDialog editor = (SaleFoodDetailDialog) ShadowDialog.getLatestDialog();
		editor.findViewById(R.id.tv_sale_price).performClick();
		keys(ShadowDialog.getLatestDialog(), "1.45");
		tick();
		editor.findViewById(R.id.tv_num).performClick();
		keys(ShadowDialog.getLatestDialog(), "1.5");
		tick();
		editor.findViewById(R.id.tv_ok).performClick();
		// 1.5 x 1.45 = 2.175
		assertEquals(2.18, stored().get(0).amount, 0);
		assertEquals(2.18, sale.saleBill.saleMoney, 0);
		assertEquals("合计：¥2.18", ((TextView) sale.findViewById(R.id.tvTotalAmount)).getText().toString());
	}

	/** The cart lines as the database holds them. */
	private static List<SaleFlow> stored() {
		ArrayList<SaleFlow> lines = new ArrayList<SaleFlow>();
		PosDatabase.querySaleFlowsUnsettled(lines);
		return lines;
	}

	@Test
	public void searchFindsAnItemByMnemonicAndAnUnknownCodeOffersToCreateIt() throws Exception {
		open();
		search(sale, "pj");
		assertEquals("啤酒", sale.saleItems.get(0).itemName);

		// an unknown code: message 11 offers to create it (a 13-digit one with IsAutoBarcode), message 12 adds it
		PosDatabase.saveSysParm("IsAutoBarcode", "y");
		tick(); // the field is cleared for the next scan
		assertEquals("", ((EditText) sale.findViewById(R.id.etBarcode)).getText().toString());
		search(sale, "6901234567892");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AddSaleDialog create = (AddSaleDialog) ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.dialog_addsale_name_ed)).setText("酸奶");
		((EditText) create.findViewById(R.id.dialog_addsale_out_price_ed)).setText("6.5");
		((EditText) create.findViewById(R.id.dialog_addsale_in_price_ed)).setText("4");
		create.findViewById(R.id.dialog_addsale_ok_btn).performClick();
		SaleFlow line = await(() -> sale.saleItems.size() > 1 ? sale.saleItems.get(1) : null);
		assertEquals("6901234567892 酸奶 6.5", line.itemCode + " " + line.itemName + " " + line.price);
	}

	@Test
	public void theClearButtonAsksAndTakesTheDeleteBillRightOrAGrant() throws Exception {
		app.screenWidth = 97; // 1002: no DeleteBill
		open();
		tap(sale, "主食", "米饭");
		tick();
		sale.findViewById(R.id.ll_clear_list).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 是
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sale.saleItems.size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grant((GrantDialog) ShadowDialog.getLatestDialog(), "1001", "123456");
		await(() -> sale.saleItems.isEmpty());
		assertEquals("合计：¥0.00", text(R.id.tvTotalAmount));
		assertTrue(stored().isEmpty());
	}

	@Test
	public void theSalesmanQueriedFromTheCloudGoesOnEveryLine() throws Exception {
		open();
		tap(sale, "主食", "米饭");
		sale.findViewById(R.id.btnSalesman).performClick();
		SalesmanDialog dialog = (SalesmanDialog) ShadowDialog.getLatestDialog();
		dialog.salesmanEdit.setText("S09");
		dialog.findViewById(R.id.buttonComfirm).performClick();
		assertEquals("导购员不存在", await(ShadowToast::getTextOfLatestToast));
		dialog.salesmanEdit.setText("S02");
		tick();
		dialog.findViewById(R.id.buttonComfirm).performClick();
		await(() -> !dialog.isShowing());
		assertEquals("S02 导购乙", sale.memberInfo.code + " " + sale.memberInfo.name);
		assertEquals("S02", stored().get(0).salesmanCode);
	}

	@Test
	public void theMenuTogglesReturnModeOpensTheDrawerDownloadsOpensTheBackstageAndLogsOut() throws Exception {
		NetPrinter printer = cloud.netPrinter();
		printer.use();
		open();
		menu(sale, "退货");
		assertEquals(SaleWay.RETURN, sale.saleBill.saleWay);
		assertEquals("退货", text(R.id.tvBillType));
		tap(sale, "主食", "米饭");
		assertEquals(-1.0, sale.saleItems.get(0).qty, 0);
		assertEquals("合计：¥-2.00", text(R.id.tvTotalAmount));
		menu(sale, "取消退货"); // not while the cart holds lines
		assertEquals(sale.getString(R.string.posmain_return_clear_first), ShadowToast.getTextOfLatestToast());
		assertEquals(SaleWay.RETURN, sale.saleBill.saleWay);

		// the drawer: the receipt printer gets ESC p
		menu(sale, "开钱箱");
		await(() -> printer.text("ISO-8859-1").endsWith("\u001Bp\u0000\u0080\u0080"));

		menu(sale, "下载资料");
		await(() -> sale.getString(R.string.posmain_download_success).equals(ShadowToast.getTextOfLatestToast()));
		menu(sale, "登录后台");
		Uri web = shadowOf(sale).getNextStartedActivity().getData(); // the login carries the password: not in plain HTTP
		assertEquals("https://passport.cloudpos.example", web.getScheme() + "://" + web.getHost());
		menu(sale, "退出登录");
		assertTrue(sale.isFinishing());
	}

	@Test
	public void theCustomerDisplayShowsTheTotalAndThePendingCountTheSuspendedBills() throws Exception {
		Pty pole = new Pty();
		try {
			PosDatabase.saveSysParm("displayType", "0");
			PosDatabase.saveSysParm("CustDisPort", pole.portSetting());
			open();
			tap(sale, "热菜", "回锅肉");
			tap(sale, "热菜", "麻婆豆腐");
			byte[] shown = pole.receivedThrough("\u001BQA48.00\r".getBytes("GB2312"));
			assertTrue(new String(shown, "GB2312").contains("\u001BQA30.00\r"));
		} finally {
			pole.close();
		}
		assertEquals(View.GONE, sale.findViewById(R.id.tvPendingCount).getVisibility());
		PosDatabase.updateSaleFlowsBill("B0001", "A01", String.valueOf(System.currentTimeMillis()));
		open();
		assertEquals("1", text(R.id.tvPendingCount));
	}
}
