/*
 * Edits one cart sale line in a dialog: quantity through plus, minus or a keypad, price or
 * discount rate through a keypad, a free button, taste selection and deletion. Edits write into
 * item and then call refreshAmounts, which derives the rate, the taste surcharge and the shown
 * prices. applyPrice and applyItemDiscount check the operator's rights bits and minimum rate. If a
 * check fails, they show an alert whose listeners request a grant and call back with the granted
 * flag set. OK saves the line and its package details through PosDatabase. Every dismissal passes
 * the line to PosDatabase.reloadSaleFlow and refreshes the activity's amounts.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.ItemRecord;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class SaleFoodDetailDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Taste options built in onCreate from the line's flavorsIds. Their selected flags drive the
	 * surcharge, and on OK they are joined back into flavorsIds.
	 */
	List tastes;
	TextView discountText;
	/**
	 * Count of selected tastes; TasteItemClickListener keeps it at six or fewer.
	 */
	int selectedTasteCount;
	FlavorAdapter tasteAdapter;

	/**
	 * The constructor only stores state, and views are looked up in onCreate. The application
	 * context must be an ApplicationExt for the cast to succeed.
	 */
	public SaleFoodDetailDialog(Context context, PosMainActivity activity, SaleFlow saleFlow, int w, int h, int opType) {
		super(context, R.style.DialogFloating);
		app = null;
		this.activity = null;
		// Promotion codes are looked up by enum constant name; valueOf throws
		// IllegalArgumentException if no constant has that name.
		promoToofer = DiscountType.valueOf("PromotionsToofer").getCode();
		promoEvenHalfPrice = DiscountType.valueOf(
				"PromotionsEvenHalfPrice").getCode();
		isFree = false;
		this.activity = activity;
		this.context = context;
		app = (ApplicationExt) activity.getApplicationContext();
		item = saleFlow;
		screenWidth = w;
		screenHeight = h;
		mode = opType;
	}

	@Override
	public final void dismiss() {
		// Cancelling also ends here, including a touch outside the dialog, because Dialog.cancel
		// calls dismiss.
		super.dismiss();
		if (item != null) {
			PosDatabase.reloadSaleFlow(item);
			activity.updateAmountDisplay();
		}
	}

	/**
	 * Derives every shown figure from item: the rate text, defaultRate, the taste surcharge of
	 * this line and of a package line's details, and the formatted unit price, total, quantity and
	 * original price. It writes to views, so it must not run before onCreate has found them.
	 */
	final void refreshAmounts() {
		String disc = null;
		// A zero original price shows rate 0 instead of dividing by zero.
		if (item.originalPrice == 0.0D) {
			discountText.setText("0");
		} else {
			// The rate is a percent of the original price: price 17 on 20 gives 85.0, which shows
			// as 85 after toInt.
			double rate = CommonUtils.roundDecimal(item.price
					/ item.originalPrice * 100D, 2);
			disc = (new StringBuilder()).append(CommonUtils.toInt(rate))
					.toString();
			discountText.setText(disc);
		}
		// A changed price or a zero original price puts the surcharge at full rate, 100.
		if (item.isChangePrice.booleanValue() || item.originalPrice == 0.0D) {
			defaultRate = 100;
		} else {
			double rate = CommonUtils.roundDecimal(item.price
					/ item.originalPrice * 100D, 2);
			defaultRate = CommonUtils.toInt(rate);
		}
		// a package detail line takes the discount rate of its package line
		if (item.type == 3) {
			// Stays 100 if the cart holds no package line with this position. A zero original
			// price on the package line gives rate 0.
			double rate = 100D;
			for (Iterator iterator = activity.saleItems.iterator(); iterator
					.hasNext();) {
				SaleFlow obj = (SaleFlow) iterator.next();
				if (obj.position == item.position && obj.type == 2) {
					if (obj.isChangePrice.booleanValue()) {
						rate = 100D;
					} else if (obj.originalPrice == 0.0D) {
						rate = 0.0D;
					} else {
						rate = CommonUtils.roundDecimal(obj.price
								/ obj.originalPrice * 100D, 2);
						rate = CommonUtils.toInt(rate);
					}
				}
			}
			// The surcharge is the sum of selected tastes times rate times qty, divided by 100:
			// tastes 3.00, rate 80 and qty 2 give 4.80.
			item.flavorAddAmount = (CartManager.sumSelected(tastes) * rate * item.qty) / 100D;
		} else {
			item.flavorAddAmount = (CartManager.sumSelected(tastes)
					* (double) defaultRate * item.qty) / 100D;
		}
		// A package line recomputes each detail at its position, using that detail's own
		// flavorList and qty with the package's rate.
		if (item.type == 2) {
			for (Iterator iterator1 = item.packageDetails.iterator(); iterator1
					.hasNext();) {
				SaleFlow saleflow1 = (SaleFlow) iterator1.next();
				if (saleflow1.position == item.position && saleflow1.type == 3) {
					double rate = 100D;
					if (item.isChangePrice.booleanValue()) {
						rate = 100D;
					} else if (item.originalPrice == 0.0D) {
						rate = 0.0D;
					} else {
						rate = CommonUtils.roundDecimal(item.price
								/ item.originalPrice * 100D, 2);
						rate = CommonUtils.toInt(rate);
					}
					saleflow1.flavorAddAmount = (CartManager
							.sumSelected(saleflow1.flavorList) * saleflow1.qty * rate)
							/ 100D;
				}
			}

		}
		DecimalFormat decimalformat = new DecimalFormat();
		decimalformat.applyPattern("#,##0.##");
		// The unit price shown includes the per-unit surcharge: price 17, surcharge 4.80 and qty 2
		// give 19.4.
		double v = item.price + (item.flavorAddAmount / item.qty);
		String s1 = decimalformat.format(v);
		salePriceText.setText(s1);
		// The total is price times qty plus surcharge: 17 times 2 plus 4.80 gives 38.8. The
		// pattern groups thousands and shows at most two decimals.
		double u = item.price * item.qty + item.flavorAddAmount;
		String s2 = decimalformat.format(u);
		totalPriceText.setText(s2);
		String s3 = decimalformat.format(item.qty);
		numText.setText(s3);
		String s4 = decimalformat.format(item.originalPrice);
		originalPriceText.setText(s4);
	}

	/**
	 * Sets the quantity, negated on a return bill, and scales each package detail's qty and
	 * surcharge by the new-to-old ratio. The amount is then recomputed, the change is logged, and
	 * the display is refreshed.
	 */
	final void applyQuantity(double quantity) {
		SaleFlow saleflow = item;
		if (activity.saleBill.saleWay.getCode() == SaleWay.RETURN.getCode())
			quantity *= -1D;
		if (item.packageDetails != null) {
			for (Iterator iterator = item.packageDetails.iterator(); iterator
					.hasNext();) {
				SaleFlow ite = (SaleFlow) iterator.next();
				// This runs before saleflow.qty is overwritten, because the ratio needs the old
				// quantity: new 3 over old 2 turns a detail qty of 4 into 6.
				ite.qty = (ite.qty * quantity) / saleflow.qty;
				ite.flavorAddAmount = (ite.flavorAddAmount * quantity)
						/ saleflow.qty;
			}

		}
		saleflow.qty = quantity;
		saleflow.amount = CommonUtils.roundDecimal(item.qty * item.price, 2);
		String s1 = "将货号为<" + saleflow.itemName + ">的商品数量改为<"
				+ String.format("%.2f", new Object[] { Double.valueOf(item.qty) })
				+ ">";
		LogUtil.saveOperationLog("数量调整", null, saleflow.itemCode, saleflow.amount,
				saleflow.price, activity.saleBill.operatorCode, s1, null);
		refreshAmounts();
	}

	/**
	 * When flag is true, the right has already been granted and the check is skipped.
	 */
	final void applyPrice(double amount, boolean flag) {
		SaleFlow saleflow = item;
		// without granted rights, ask for authorization first
		if (!flag) {
			// app.screenWidth is masked with the ChangePrice code; a result of zero means that
			// right is absent.
			int i = app.screenWidth
					& PosRight.ChangePrice.getCode();
			// The new price as a truncated whole percent of the original: 15 on 20 gives 75. A
			// non-positive original price counts as 100.
			int k = saleflow.originalPrice <= 0.0D ? 100
					: (int) ((amount / saleflow.originalPrice) * 100D);
			// The alert shows when the right is absent or the rate is below app.reserved. Its YES
			// button, set as the negative button, starts authorization through
			// PriceConfirmListener; NO does nothing.
			if (i == 0 || app.reserved > k) {
				String s1 = "";
				if (i == 0)
					s1 = context.getString(R.string.posmain_Message0008);
				else if (app.reserved > k)
					s1 = context.getString(R.string.posmain_Message0007, new Object[] {
							Integer.valueOf(k), Short.valueOf(app.reserved) });
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						context);
				builder.setTitle(context.getString(R.string.app_name))
						.setMessage(s1)
						.setNegativeButton(
								context.getString(R.string.YES),
								new PriceConfirmListener(this, k, amount))
						.setPositiveButton(context.getString(R.string.NO), null);
				builder.create().show();
				return;
			}
		}
		// The price is rounded to two decimals before the amount is derived from it.
		saleflow.price = CommonUtils.roundDecimal(amount, 2);
		saleflow.amount = CommonUtils.roundDecimal(item.qty * item.price, 2);
		saleflow.discountType = DiscountType.ChangePriceOne;
		refreshAmounts();
		LogUtil.saveOperationLog("整单折扣", null, saleflow.itemCode, saleflow.amount,
				saleflow.price, activity.saleBill.operatorCode, "商品改价", null);
	}

	// applies a single item discount; without granted rights, asks for authorization first
	static void applyItemDiscount(SaleFoodDetailDialog dialog, int discount, double price, boolean granted) {
		// Set to true only through DiscountPasswordCallback after a grant, which skips the rights
		// and minimum rate check.
		if (!granted) {
			int rights = dialog.app.screenWidth;
			int permission = PosRight.DiscountOne.getCode() & rights;
			// This is the same test as in applyPrice, using the DiscountOne bit and the requested
			// rate: with reserved 80, a discount of 70 asks for authorization.
			if (permission == 0 || dialog.app.reserved > discount) {
				String message = "";
				if (permission == 0)
					message = dialog.context.getString(R.string.posmain_Message0010);
				else if (dialog.app.reserved == 0 || dialog.app.reserved > discount)
					message = dialog.context.getString(R.string.posmain_Message0007, new Object[] {
							Integer.valueOf(discount), Short.valueOf(dialog.app.reserved) });
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.context);
				builder.setTitle(dialog.context.getString(R.string.app_name))
						.setMessage(message)
						.setNegativeButton(
								dialog.context.getString(R.string.YES),
								new DiscountConfirmListener3(dialog, discount, price))
						.setPositiveButton(dialog.context.getString(R.string.NO), null);
				builder.create().show();
				return;
			}
		}
		// Unlike applyPrice, this stores the price without rounding; QuantityInputCallback has
		// already rounded it.
		SaleFlow saleflow = dialog.item;
		saleflow.price = price;
		saleflow.amount = CommonUtils.roundDecimal(saleflow.qty * saleflow.price, 2);
		saleflow.discountType = DiscountType.DiscountOne;
		dialog.refreshAmounts();
		// Overwrites the rate text that refreshAmounts computed from the stored price, so the
		// typed rate is what appears.
		dialog.discountText.setText((new StringBuilder(String.valueOf(discount))).toString());
		LogUtil.saveOperationLog("整单折扣", null, saleflow.itemCode, saleflow.amount,
				saleflow.price, dialog.activity.saleBill.operatorCode, "单品折扣", null);
	}

	@Override
	public final void onClick(View view) {
		int i = view.getId();
		int promotionType = 0;
		ItemRecord promotion = null;
		// The promotion is looked up on every click; a failed lookup is printed and treated as no
		// promotion.
		try {
			promotion = PosDatabase.queryPromotionByItemId(item.itemId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// parseInt throws NumberFormatException on a non-numeric modeType, and this method does
		// not catch it.
		if (promotion != null)
			promotionType = Integer.parseInt(promotion.modeType);
		if (i == R.id.tv_discount) {
			showKeypad(2);
			return;
		}
		if (i == R.id.tv_sale_price) {
			showKeypad(1);
			return;
		}
		if (i == R.id.tv_num) {
			if (promotionType != promoToofer
					&& promotionType != promoEvenHalfPrice)
				try {
					// The keypad is two thirds of the screen height wide by 80 percent of that: a
					// height of 900 gives 600 by 480.
					int height = screenHeight / 3 * 2;
					int width = (int) (height * 0.8F);
					// A keypad that is already showing is not replaced.
					if (keypadDialog == null || !keypadDialog.isShowing()) {
						keypadDialog = new DiscountDialog(context, 3, width,
								height);
						keypadDialog.callback = new AmountInputListener(this);
						keypadDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(activity, e.toString(), 3);
				}
			return;
		}
		if (i == R.id.btnDec1) {
			if (promotionType != promoToofer
					&& promotionType != promoEvenHalfPrice) {
				SaleFlow saleFlow = item;
				double d;
				// Minus lowers the absolute quantity only while the result stays at least 1, so 3
				// becomes 2. A quantity of 1 or 1.5 takes the other branch, which releases
				// ClickGuard and logs without changing qty.
				if (Math.abs(item.qty) - 1.0D >= 1.0D) {
					d = Math.abs(item.qty) - 1.0D;
					applyQuantity(d);
				} else {
					ClickGuard.release();
					String s = "数量为0删除商品<" + saleFlow.itemName + ">";
					LogUtil.saveOperationLog("数量调整", null, saleFlow.itemCode,
							saleFlow.amount, saleFlow.price,
							activity.saleBill.operatorCode, s, null);
				}
			}
			return;
		}
		if (i == R.id.btnAdd1) {
			double d;
			// Plus raises the absolute quantity by 1, up to 9999; applyQuantity negates it again
			// on a return bill.
			if (promotionType != promoToofer
					&& promotionType != promoEvenHalfPrice
					&& (d = Math.abs(item.qty) + 1.0D) <= 9999D)
				applyQuantity(d);
			return;
		}
		if (i == R.id.btn_free) {
			// The new price 0 gives rate 0, or rate 100 when the original price is not positive,
			// so a free item usually needs authorization when app.reserved is above 0.
			isFree = true;
			applyPrice(0.0D, false);
			return;
		}
		if (i == R.id.tv_back) {
			dismiss();
			return;
		}
		if (i == R.id.tv_ok) {
			// Recomputed before saving, so the stored surcharge matches the current taste
			// selection.
			refreshAmounts();
			try {
				item.flavorsIds = CartManager.joinSelectedIds(tastes);
				if (item.packageDetails != null) {
					Iterator iterator = item.packageDetails.iterator();
					while (iterator.hasNext()) {
						SaleFlow flow = (SaleFlow) iterator.next();
						PosDatabase.updateSaleFlow(flow);
					}
				}
				// Package details are saved before the line itself. On failure the error is shown
				// and the line is passed to reloadSaleFlow, and the dialog closes in both cases.
				PosDatabase.updateSaleFlow(item);
			} catch (Exception e1) {
				e1.printStackTrace();
				ToastUtil.show(activity, e1.toString(), 3);
				if (item != null)
					PosDatabase.reloadSaleFlow(item);
			}
			dismiss();
			activity.recountCategories();
			activity.saleFlowAdapter.notifyDataSetChanged();
			activity.updateCustomerDisplay();
			return;
		}
		// Delete does nothing for even-half-price lines. Otherwise DeleteClickListener gets the
		// line's position when YES is pressed.
		if (i == R.id.btn_delete && promotionType != promoEvenHalfPrice) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					context);
			String s = context.getString(R.string.posmain_warning_delete);
			builder.setTitle(context.getString(R.string.app_name))
					.setMessage(s)
					.setNegativeButton(
							context.getString(R.string.YES),
							new DeleteClickListener(this, item.position))
					.setPositiveButton(context.getString(R.string.NO), null);
			builder.create().show();
		}
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_salefooddetail);
		setCanceledOnTouchOutside(true);
		imageLoader = ImageLoader.getInstance();
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.layoutContent);
		android.view.ViewGroup.LayoutParams layoutparams = linearlayout
				.getLayoutParams();
		// The content area is sized to 70 percent of the screen width and 90 percent of its
		// height.
		layoutparams.width = (int) (screenWidth * 0.7F);
		layoutparams.height = (int) (screenHeight * 0.9F);
		linearlayout.setLayoutParams(layoutparams);
		flavorLayout = (LinearLayout) findViewById(R.id.llFlavor);
		nullLayout = (LinearLayout) findViewById(R.id.llNull1);
		operateLayout = (LinearLayout) findViewById(R.id.llOperate);
		// Mode 2 hides the taste area and shows the placeholder; mode 3 hides the operation
		// buttons.
		if (mode == 2) {
			flavorLayout.setVisibility(View.GONE);
			nullLayout.setVisibility(View.VISIBLE);
		} else if (mode == 3) {
			operateLayout.setVisibility(View.GONE);
		}
		backView = findViewById(R.id.tv_back);
		closeInputView = findViewById(R.id.tv_close_input);
		okView = findViewById(R.id.tv_ok);
		freeView = findViewById(R.id.btn_free);
		deleteView = findViewById(R.id.btn_delete);
		addView = findViewById(R.id.btnAdd1);
		decView = findViewById(R.id.btnDec1);
		tasteGrid = (GridView) findViewById(R.id.gv_taste);
		salePriceText = (TextView) findViewById(R.id.tv_sale_price);
		originalPriceText = (TextView) findViewById(R.id.tv_original_price);
		numText = (TextView) findViewById(R.id.tv_num);
		discountText = (TextView) findViewById(R.id.tv_discount);
		totalPriceText = (TextView) findViewById(R.id.tv_total_price);
		foodPic = (ImageView) findViewById(R.id.iv_food_pic);
		((TextView) findViewById(R.id.tv_food_name)).setText(item.itemName);
		// tastes and selectedTasteCount come from CartManager and are later read by refreshAmounts
		// and TasteItemClickListener.
		tastes = CartManager.selectItems(item.flavorsIds);
		tasteAdapter = new FlavorAdapter(context, tastes);
		tasteGrid.setAdapter(tasteAdapter);
		selectedTasteCount = CartManager.countSelected();
		// A picture path containing http is loaded as it is; any other path is appended to
		// app.serverUrl.
		if (item.pic.contains("http"))
			imageLoader.displayImage(item.pic, foodPic);
		else
			imageLoader.displayImage((new StringBuilder(String.valueOf(app.serverUrl)))
					.append(item.pic).toString(), foodPic);
		// INVISIBLE keeps the taste area's space in the layout while hiding it.
		if (item.isFetch)
			flavorLayout.setVisibility(View.INVISIBLE);
		// Runs after every view is found, because refreshAmounts writes to them.
		refreshAmounts();
		discountText.setOnClickListener(this);
		salePriceText.setOnClickListener(this);
		numText.setOnClickListener(this);
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
		decView.setOnClickListener(this);
		addView.setOnClickListener(this);
		freeView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		tasteGrid.setOnItemClickListener(new TasteItemClickListener(this));
	}

	/**
	 * Type 1 edits the price and type 2 the discount. Both are refused with a toast unless
	 * isDiscount and isDiscounted are each Y, ignoring case.
	 */
	private void showKeypad(int type) {
		try {
			if (!item.isDiscount.equalsIgnoreCase("Y")) {
				ToastUtil.show(getContext(), getContext().getString(
						R.string.posmain_Message0003), 0);
				return;
			}
			if (!item.isDiscounted.equalsIgnoreCase("Y")) {
				ToastUtil.show(getContext(), getContext().getString(
						R.string.posmain_Message0003), 0);
				return;
			}
			int height = screenHeight / 3 * 2;
			int width = (int) (height * 0.8F);
			if (keypadDialog == null || !keypadDialog.isShowing()) {
				keypadDialog = new DiscountDialog(context, type, width, height);
				// QuantityInputCallback gets the keypad's type back as its mode, together with the
				// typed value.
				keypadDialog.callback = new QuantityInputCallback(this);
				keypadDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(activity, e.toString(), 3);
		}
	}

	
	
	/**
	 * The sale line being edited; each edit writes straight into it, and OK saves it.
	 */
	SaleFlow item;
	private ImageView foodPic;
	private TextView salePriceText;
	private TextView originalPriceText;
	private TextView numText;
	private TextView totalPriceText;
	private View backView;
	private View closeInputView;
	private View okView;
	private View freeView;
	private View deleteView;
	private View addView;
	private View decView;
	private GridView tasteGrid;
	/**
	 * A percent rate, static and shared by all dialogs. refreshAmounts sets it to 100 for a
	 * changed-price or zero-price line and otherwise to the line's rate, and it scales the
	 * surcharge of lines that are not package details.
	 */
	static int defaultRate = 100;
	Context context;
	private int screenWidth;
	private int screenHeight;
	private ImageLoader imageLoader;
	private LinearLayout flavorLayout;
	private LinearLayout nullLayout;
	private LinearLayout operateLayout;
	private int mode;
	/**
	 * One keypad serves price, discount and quantity entry; its callback decides how the typed
	 * value is used.
	 */
	DiscountDialog keypadDialog;
	ApplicationExt app;
	PosMainActivity activity;
	/**
	 * Codes of two promotion types. Lines under either one cannot change quantity, and
	 * even-half-price lines cannot be deleted.
	 */
	private int promoToofer;
	private int promoEvenHalfPrice;
	/**
	 * Set by the free button so that PriceConfirmListener can choose its prompt text; that
	 * listener clears it.
	 */
	boolean isFree;
}
