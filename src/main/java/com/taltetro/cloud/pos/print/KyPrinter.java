/*
 * Turns bills, member recharges and report lines into fixed-width receipt text and sends it line
 * by line to a PrinterImpl device, or to the public buffer when buffered is set. Each public entry
 * point first calls loadPrintConfig, which opens the device and reloads line and column widths,
 * copy count and display flags from PosDatabase system parameters into fields that every layout
 * helper then reads. printBill runs printHeader, then printSimpleBill or printSaleBill, then
 * printFooter once per copy, and closes the device afterwards; the recharge and report paths close
 * it themselves. All widths count GB2312 bytes, so a Chinese character fills two columns and an
 * ASCII character one.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.koolcloud.jni.PrinterInterface;
import cn.koolcloud.printer.control.AccessException;
import cn.koolcloud.printer.control.PrinterImpl;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.ShiftSummary;
import com.taltetro.cloud.pos.posmain.ChangeType;
import com.taltetro.cloud.pos.posmain.PaymentType;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.rpos.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout fields are rewritten by each loadPrintConfig call and then read by all helpers for the
 * job that follows; caller flags such as reprint and changePrinted must be set before calling a
 * print method.
 */
public class KyPrinter {

	private ApplicationExt app;
	/**
	 * When true, printLine appends each line plus a newline to buffer instead of sending it;
	 * kickDrawer and printer open/close still go to the device.
	 */
	public boolean buffered = false;
	/**
	 * Amount printed on printSaleBill's total and footer rows, negated for returns; the caller
	 * sets it, as printSaleBill does not add it up from the items, and printSimpleBill uses its
	 * own local sum instead.
	 */
	public double totalAmount = 0.0;
	/**
	 * When true, printFooter omits the change row it would otherwise build from a payment's
	 * changeAmount.
	 */
	public boolean changePrinted = false;
	/**
	 * When true, both bill bodies print the centered reprint flag under their first line.
	 */
	public boolean reprint = false;
	/**
	 * Extra newlines fed after the footer; printLine adds one more, so the default of 3 feeds
	 * four.
	 */
	private int footLineCount = 0;
	/**
	 * Copies printed by printBill; its loop counts the field down to -1, so it holds the
	 * configured value only until the next print, where loadPrintConfig reloads it.
	 */
	private int noteCount = 1;
	private boolean headDoubleWidth = false;
	private String printHeadCommand;
	/**
	 * Raw command bytes that kickDrawer writes straight to the device.
	 */
	private static final byte[] drawerKickCmd = new byte[] { 27, 112, '\000',
			(byte) 200, (byte) 200 };

	/**
	 * Only stores the context and creates an empty buffer; the device is opened later by
	 * loadPrintConfig, and nothing in this class clears buffer, so buffered output accumulates
	 * across jobs.
	 */
	public KyPrinter(Context context) {
		try {
			this.context = context;
			this.buffer = new StringBuilder();
		} catch (Exception e) {
			Log.v("构造对象异常", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Formats with two decimals; with removeZero, trailing zeros are dropped: 12.50 becomes 12.5,
	 * 3.00 becomes 3, 2.25 stays 2.25. The trim choice is made on the two-decimal string, then the
	 * value is formatted again with the chosen pattern.
	 */
	private static String formatMoney(double value, boolean removeZero) {
		DecimalFormat format = new DecimalFormat("###0.00");
		String money = format.format(value);
		if (removeZero) {
			if (money.endsWith(".00")) {
				format.applyPattern("###0");
			} else if (money.endsWith("0")) {
				format.applyPattern("###0.0");
			} else {
				format.applyPattern("###0.00");
			}
		}
		return format.format(value);
	}

	/**
	 * Capped at lineWidth; zero or negative gives an empty string, which lets callers pass column
	 * width minus text length without checking for overflow.
	 */
	private String spaces(int number) {
		StringBuilder sb = new StringBuilder("");
		if (number > lineWidth) {
			number = lineWidth;
		}
		while (number > 0) {
			sb.append(" ");
			--number;
		}
		return sb.toString();
	}

	/**
	 * Pads on the left only, with half the free bytes rounded down: at width 32 an 8-byte GB2312
	 * title gets 12 spaces. Text as wide as the line or wider is returned unchanged, and an
	 * encoding error is logged and returns it unpadded.
	 */
	private String alignCenter(String content) {
		StringBuilder sb = new StringBuilder(content);
		try {
			int space = (lineWidth - content.getBytes(charset).length) / 2;
			while (space > 0) {
				sb.insert(0, " ");
				--space;
			}
		} catch (Exception e) {
			Log.v("makeAlignCenter", String.valueOf(e.getMessage()));
		}
		return sb.toString();
	}

	/**
	 * 截取字符串不超过指定宽度
	 */
	private String truncateToWidth(String source, int width)
			throws UnsupportedEncodingException {
		// Drops characters from the end until the GB2312 byte length fits, so a double-byte
		// character is never split; if even the first character is too wide, that character is
		// still kept.
		if (source.getBytes(charset).length > width) {
			int i = source.length();
			String temp = "";
			while (i > 0) {
				temp = source.substring(0, i);
				if ((width - temp.getBytes(charset).length) >= 0)
					break;
				--i;
			}
			source = temp;
		}
		return source;
	}

	/**
	 * Puts left at the start and right flush to the line end: at width 32 two 4-byte strings get
	 * 24 spaces between them. When they don't fit (free space zero or less), right moves to a new
	 * line with no padding.
	 */
	private String alignLeftRight(String left, String right) {
		StringBuilder str = new StringBuilder("");
		try {
			int space = lineWidth - left.getBytes(charset).length
					- right.getBytes(charset).length;

			if (space > 0)
				str.append(right);
			else
				str.append("\n" + right);

			while (space > 0) {
				str.insert(0, " ");
				--space;
			}
			str.insert(0, left);
		} catch (Exception e) {
			Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
		}
		return str.toString();
	}

	/**
	 * Builds a payment row: c1 left-aligned in infoColumnWidth, c2 left-aligned in
	 * payWayColumnWidth, c3 right-aligned in payColumnWidth. With widths 10, 20 and 10, a 5-byte
	 * amount gets 5 leading spaces. Text wider than its column is not cut; spaces() then adds
	 * nothing and the row grows. The first column is written even when its width is 0.
	 */
	private String buildFooter(String c1, String c2, String c3) {
		StringBuilder str = new StringBuilder("");
		try {
			int space = infoColumnWidth - c1.getBytes(charset).length;
			str.append(c1);
			str.append(spaces(space));

			if (payWayColumnWidth > 0) {
				space = payWayColumnWidth - c2.getBytes(charset).length;
				str.append(c2);
				str.append(spaces(space));
			}

			if (payColumnWidth > 0) {
				space = payColumnWidth - c3.getBytes(charset).length;
				str.append(spaces(space));
				str.append(c3);
			}
		} catch (Exception e) {
			Log.v("makefooter", String.valueOf(e.getMessage()));
		}
		return str.toString();
	}

	/**
	 * Builds an item row of up to four columns; a column of width 0 is left out. The name is cut
	 * to itemColumnWidth bytes and padded on the right, while price, quantity and amount are
	 * right-aligned: with widths 18, 8, 6, 8 a 4-byte name gets 14 trailing spaces and "3.50" gets
	 * 4 leading spaces. Values wider than their right-hand columns push the row past the line
	 * width.
	 */
	private String buildListItem(String c1, String c2, String c3, String c4) {
		StringBuilder str = new StringBuilder("");
		try {
			int space;

			if (itemColumnWidth > 0) {
				space = itemColumnWidth - c1.getBytes(charset).length;
				// Name too wide: shortens it one character at a time, as truncateToWidth does,
				// then pads whatever bytes remain in the column.
				if (space < 0) {
					int i = c1.length();
					String temp = c1;
					while (i > 0) {
						temp = c1.substring(0, i);
						if ((itemColumnWidth
								- temp.getBytes(charset).length) >= 0)
							break;
						--i;
					}
					int len = temp.getBytes(charset).length;
					str.append(temp);
					str.append(spaces(itemColumnWidth - len));
				} else {
					str.append(c1);
					str.append(spaces(space));
				}
			}

			if (priceColumnWidth > 0) {
				space = priceColumnWidth - c2.getBytes(charset).length;
				str.append(spaces(space));
				str.append(c2);
			}

			if (qtyColumnWidth > 0) {
				space = qtyColumnWidth - c3.getBytes(charset).length;
				str.append(spaces(space));
				str.append(c3);
			}

			if (countColumnWidth > 0) {
				space = countColumnWidth - c4.getBytes(charset).length;
				str.append(spaces(space));
				str.append(c4);
			}
		} catch (Exception e) {
			Log.v("makelistitem", "转码失败");
			e.printStackTrace();
		}
		return str.toString();
	}

	/**
	 * Column widths below are GB2312 byte counts set by loadPrintConfig; 0 means the column is not
	 * printed.
	 */
	private int lineWidth = 0; // 打印宽度
	/**
	 * Also the limit above which a code-plus-name title is printed on its own line before the item
	 * row.
	 */
	private int itemColumnWidth = 0;
	private int priceColumnWidth = 0; // 单价宽度
	private int qtyColumnWidth = 0; // 数量宽度
	private int countColumnWidth = 0; // 金额宽度
	/**
	 * Width of the label column in footer rows built by buildFooter.
	 */
	private int infoColumnWidth = 0;
	private int payWayColumnWidth = 0; // 付款方式宽度
	private int payColumnWidth = 0; // 付款金额宽度

	/**
	 * 打开打印机并读取打印参数
	 */
	private void loadPrintConfig() {
		
		// The device is opened before anything prints; an AccessException here is only logged, so
		// a failure shows up later when printLine sends text.
		try {
			printer.open();//打开
		} catch (AccessException e1) {
			e1.printStackTrace();
		}

		// Presets for a 32-byte roll; any other stored width takes the wider preset. These widths
		// stand only when xp_prt_op does not have exactly ten characters, since the block below
		// replaces them.
		lineWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
				"xp_prt_len", "32"));
		if (lineWidth == 32) {
			qtyColumnWidth = 6;
			priceColumnWidth = 0;
			countColumnWidth = 8;
			infoColumnWidth = 8;
			payWayColumnWidth = 12;
			payColumnWidth = 12;
		} else {
			qtyColumnWidth = 6;
			priceColumnWidth = 8;
			countColumnWidth = 8;
			infoColumnWidth = 10;
			payWayColumnWidth = 20;
			payColumnWidth = 10;
		}

		// Reads the printed width again, this time with 40 as the default when the parameter is
		// missing.
		lineWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
				"xp_prt_len", "40"));
		// xp_prt_op is read by position: 1 quantity, 2 price, 3 amount, 4 footer label, 5 payment
		// name, 6 payment amount, 7 item code, 8 original price; positions 0 and 9 are not read.
		// With the default 1101111000, price, item code and original price are off and the other
		// columns take their xp_*_len widths.
		String options = PosDatabase.getSysParm("xp_prt_op", "1101111000");
		if (options.length() == 10) {
			itemColumnWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
					"xp_item_len", "18"));

			if (options.substring(1, 2).equalsIgnoreCase("1")) {
				qtyColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_qty_len", "6"));
			} else {
				qtyColumnWidth = 0;
			}

			if (options.substring(2, 3).equalsIgnoreCase("1")) {
				priceColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_prc_len", "8"));
			} else {
				priceColumnWidth = 0;
			}

			if (options.substring(3, 4).equalsIgnoreCase("1")) {
				countColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_cnt_len", "8"));
			} else {
				countColumnWidth = 0;
			}

			if (options.substring(4, 5).equalsIgnoreCase("1")) {
				infoColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_info_len", "10"));
			} else {
				infoColumnWidth = 0;
			}

			if (options.substring(5, 6).equalsIgnoreCase("1")) {
				payWayColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_payway_len", "20"));
			} else {
				payWayColumnWidth = 0;
			}

			if (options.substring(6, 7).equalsIgnoreCase("1")) {
				payColumnWidth = CommonUtils.parseIntSafe(PosDatabase
						.getSysParm("xp_pay_len", "10"));
			} else {
				payColumnWidth = 0;
			}

			// These two display flags are only switched on here; a '0' leaves the value from an
			// earlier call unchanged.
			if (options.substring(7, 8).equalsIgnoreCase("1")) {
				showItemCode = true;
			}

			if (options.substring(8, 9).equalsIgnoreCase("1")) {
				showOrgPrice = true;
			}
		}

		// The remaining options are read on every call, whatever the length of the option string.
		printDelay = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
				"PrintDelay", "1"));
		headDoubleWidth = PosDatabase.getSysParm("PrintHeadDblWidth", "N")
				.equalsIgnoreCase("Y");
		footLineCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
				"PrintFootLine", "3"));
		Log.d("", String.format("PrintFootLine:%d", footLineCount));
		// Reset here on every call, which printBill relies on because its copy loop counts this
		// field down.
		noteCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
				"PrintNoteCount", "1"));
		printSmallChange = PosDatabase.getSysParm("IsPrintSmallChange", "N")
				.equalsIgnoreCase("Y");
		printSumDiscount = PosDatabase.getSysParm("IsPrintSumDiscount", "N")
				.equalsIgnoreCase("Y");
	}

	/**
	 * 打印子项目，用于套餐
	 * 
	 * @param list
	 *            子项目列表
	 * @param items
	 *            表体
	 */
	private void printSubItems(List list, List items)
			throws UnsupportedEncodingException {
		// Each entry is cast to SaleFlow; any other type throws, which the calling bill method
		// catches to fail the print.
		for (Object obj : list) {
			SaleFlow subItem = (SaleFlow) obj;
			String qty = formatMoney(subItem.qty, true);

			// Child rows carry the packagechild prefix and a three-space indent so they sit under
			// their package row; only the quantity column is filled, price and amount stay empty.
			String name = context.getResources().getString(
					R.string.packagechild)
					+ subItem.itemName;
			if (name.isEmpty()) {
				name = context.getResources().getString(R.string.packagechild)
						+ subItem.itemName;
			}
			// With item codes on, a code-plus-name that fits the item column stays on one row; a
			// longer one is printed alone, cut to the full line width, followed by a row holding
			// only the quantity.
			if (showItemCode) {
				String title = subItem.itemCode + " " + name;
				if (itemColumnWidth >= title.getBytes(charset).length) {
					printLine(buildListItem("   " + title, "", qty.toString(),
							""));
				} else {
					printLine(truncateToWidth(title, lineWidth));
					printLine(buildListItem("", "", qty.toString(), ""));
				}
			} else {
				printLine(buildListItem("   " + name, "", qty.toString(), ""));
			}
			String desc = subItem.flavorsIds;
			if (!TextUtils.isEmpty(desc) && !"null".equalsIgnoreCase(desc)) {
				// The description is split into chunks of lineWidth - 12 characters, counting
				// characters rather than bytes. At width 32, max is 20: a 45-character text fits
				// two chunks because (20 + 3) * 2 = 46 >= 45 and prints characters 0–19 and 20–43;
				// a 50-character text prints 0–19, 20–39 and 40–48.
				desc = CartManager.describeItems(desc, subItem.qty, subItem,
						items, 0);
				// 描述过长时分两到三行打印，末尾一个字符不打印
				int end = desc.length() - 1;
				int max = lineWidth - 12;
				if (desc.length() + 3 > lineWidth) {
					if ((max + 3) * 2 >= desc.length()) {
						String first = "   " + desc.substring(0, max);
						String second = "   " + desc.substring(max, end);
						printLine(first);
						printLine(second);
					} else {
						String first = "   " + desc.substring(0, max);
						String second = "   " + desc.substring(max, max * 2);
						String third = "   " + desc.substring(max * 2, end);
						printLine(first);
						printLine(second);
						printLine(third);
					}
				} else {
					printLine("   " + desc);
				}
			}
			// The original price is shown, right-aligned, only when it is positive and differs
			// from the charged price.
			if (showOrgPrice && subItem.price != subItem.originalPrice
					&& subItem.originalPrice > 0) {
				printLine(alignRight(String.format(
						"%s%.2f",
						context.getString(R.string.PrinterBaseBillOrgPrice),
						subItem.originalPrice)));
			}
		}
	}

	/**
	 * 打印小票总单
	 * 
	 * @param bill
	 *            表头
	 * @param items
	 *            表体
	 * @return true - 成功; false - 失败。
	 */
	private boolean printSimpleBill(BillInfo bill, ArrayList items) {
		// Any exception, including the RuntimeException printLine raises on a device error,
		// returns false so printBill can throw its own localized failure.
		try {
			StringBuilder str = new StringBuilder();
			String cardNo = "";
			String isTaKeAway = "";
			// The first line joins the takeaway label and the card number; it is printed even when
			// both are empty, giving a blank line.
			if (!TextUtils.isEmpty(bill.cardNo)) {
				cardNo = bill.cardNo;
			}
			if (bill.isTakeAway) {
				isTaKeAway = "外卖";
			}
			str.append(isTaKeAway + cardNo);
			printLine(str.toString());

			if (reprint) {
				printCenteredLine(context
						.getString(R.string.PrinterBaseBillAgainFlag));
			}
			// Only the first 16 characters of operDate are printed; a null operDate throws and
			// fails the bill.
			String saleTime = bill.operDate;
			if (saleTime.length() > 16) {
				saleTime = saleTime.substring(0, 16);
			}

			String no = context.getString(R.string.PrinterBaseNo);
			printLine(no + bill.billNo);
			String time = context.getString(R.string.PrinterBaseTime);
			printLine(time + saleTime);

			// This local sum, not the public field of the same name, is what the total rows at the
			// end print.
			double totalAmount = 0.0;
			printLine(separatorLine());
			printLine(buildListHead(
					context.getString(R.string.PrinterBaseBillColumnItem),
					context.getString(R.string.PrinterBaseBillColumnQnty),
					context.getString(R.string.PrinterBaseBillColumnSub)));
			printLine(separatorLine());

			String isPrintItemShortName = PosDatabase.getSysParm(
					"IsPrintItemShortName", "N");
			boolean printIsItemShortName = isPrintItemShortName
					.equalsIgnoreCase("Y");

			// Per item with a positive original price, adds list value minus charged amount: qty 2
			// at original 15 charged 25 adds 5. Type 1 items add their selected flavor total plus
			// flavorAddAmount, and type 2 items add the same for each child, so a type 2 item
			// needs a non-null packageDetails.
			double allDiscountAmount = 0.0;
			double priceAmonunt = 0.0;
			for (Object pitem : items) {
				SaleFlow item = (SaleFlow) pitem;
				if (item.originalPrice > 0) {
					allDiscountAmount += item.qty * item.originalPrice
							- item.amount;
				}
				// Adds originalPrice * qty for every item; items without an original price add 0,
				// which can make the discount row's difference negative.
				priceAmonunt += item.originalPrice * item.qty;
				if (item.type == 1) {
					allDiscountAmount += (CartManager
							.sumSelected(item.flavorList) - (-item.flavorAddAmount));
				} else if (item.type == 2) {
					for (int i = 0; i < item.packageDetails.size(); i++) {
						SaleFlow subItem = item.packageDetails
								.get(i);
						allDiscountAmount += (CartManager
								.sumSelected(subItem.flavorList) - (-subItem.flavorAddAmount));
					}
				}
				// The unit price folds in the flavor surcharge per unit: price 10, flavorAddAmount
				// 4, qty -2 gives 10 + 4 / 2 = 12. The row amount is amount plus the whole
				// surcharge.
				String qty = formatMoney(item.qty, true);
				String price = formatMoney(
						(item.price + (item.flavorAddAmount / Math
								.abs(item.qty))), false);
				String amount = formatMoney(
						(item.amount + item.flavorAddAmount), false);
				// Built from the rounded two-decimal strings, so the total matches the printed row
				// amounts.
				totalAmount += Double.valueOf(amount);

				String itemname = "";
				// A missing or empty short name falls back to the full item name just below.
				if (printIsItemShortName) {
					itemname = PosDatabase.queryItemShortName(item.itemId);
				} else {
					itemname = item.itemName;
				}
				String extend = item.itemSpecName;
				if (TextUtils.isEmpty(itemname)) {
					itemname = item.itemName;
				}
				if (!("".equals(extend) || TextUtils.isEmpty(extend)
						|| "null".equals(extend))) {
					itemname = itemname + "(" + extend + ")";
				}

				if (showItemCode) {
					String title = item.itemCode + " " + itemname;
					if (itemColumnWidth >= title.getBytes(charset).length) {
						printLine(buildListItem(title, price, qty, amount));
					} else {
						printLine(truncateToWidth(title, lineWidth));
						printLine(buildListItem("", price, qty, amount));
					}
				} else {
					printLine(buildListItem(itemname, price, qty, amount));
				}

				// 打印子项目
				if (item.packageDetails != null && item.packageDetails.size() > 0) {
					// Children print before the parent's flavor lines; items is passed along for
					// CartManager.describeItems.
					printSubItems(item.packageDetails, items);
				}
				// 打印风味
				String desc = item.flavorsIds;
				if (!TextUtils.isEmpty(desc) && !"null".equalsIgnoreCase(desc)) {
					desc = CartManager.describeItems(desc, item.qty, item,
							items, 0);
					int end = desc.length() - 1;
					int max = lineWidth - 12;
					if (desc.length() + 3 > lineWidth) {
						if ((max + 3) * 2 >= desc.length()) {
							String first = "  " + desc.substring(0, max);
							String second = "  " + desc.substring(max, end);
							printLine(first);
							printLine(second);
						} else {
							String first = "  " + desc.substring(0, max);
							String second = "  " + desc.substring(max, max * 2);
							String third = "  " + desc.substring(max * 2, end);
							printLine(first);
							printLine(second);
							printLine(third);
						}
					} else {
						printLine("  " + desc);
					}
					// A blank line follows the flavor text only when the item has no spec; a spec
					// instead prints as its own bracketed line below.
					if ("".equals(extend) || extend == null
							|| "null".equals(extend)) {
						printLine(" ");
					}
				}
				if (!"".equals(extend) && extend != null
						&& !"null".equals(extend)) {
					printLine("(" + extend + ")");
				}
				
				if (showOrgPrice && item.price != item.originalPrice
						&& item.originalPrice > 0) {
					printLine(alignRight(String.format("%s%.2f", context
							.getString(R.string.PrinterBaseBillOrgPrice),
							item.originalPrice)));
				}
			}

			printLine(separatorLine());
			// The summed discount line appears only when IsPrintSumDiscount is Y and the sum is
			// positive.
			if (printSumDiscount) {
				if (allDiscountAmount > 0) {
					String discountString = formatMoney(allDiscountAmount, false);
					printLine(alignLeftRight(
							context.getString(R.string.PrinterBaseBillDiscount),
							discountString));
				}
			}

			String spayAmount = formatMoney(this.totalAmount, false);
			if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
				spayAmount = "-" + spayAmount;
			}
			double payAmount = 0;
			if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
				payAmount = -bill.realPay;
			} else {
				payAmount = bill.realPay;
			}
			// Prints all, discount and paid: items listed at 20 in total and charged 18 give 18, 2
			// and 18. When the listed total is below the charged total, the discount row is
			// skipped.
			printLine(buildListItem(
					context.getString(R.string.PrinterBaseBillMoneyAll), "",
					"", formatMoney(totalAmount, false)));
			if (priceAmonunt - totalAmount >= 0) {
				printLine(buildListItem(
						context.getString(R.string.PrinterBaseBillMoneyDiscount),
						"", "", formatMoney(priceAmonunt - totalAmount, false)));
			}
			printLine(buildListItem(
					context.getString(R.string.PrinterBaseBillMoneyPay), "", "",
					formatMoney(totalAmount, false)));
			return true;
		} catch (Exception e) {
			Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
			return false;
		}
	}

	/**
	 * 打印主小票单的表体及会员信息
	 */
	private boolean printSaleBill(BillInfo bill, ArrayList items, ArrayList payFlows) {
		// Adds operator, member balance and points, numbered four-column rows and a total row
		// taken from the public totalAmount field; returns false on any exception, as
		// printSimpleBill does.
		try {
			StringBuilder str = new StringBuilder();

			String cardNo = "", isTaKeAway = "";
			// A literal "null" card number is treated as empty.
			if (TextUtils.isEmpty(bill.cardNo) || "null".equals(bill.cardNo)
					|| bill.cardNo == null) {
				cardNo = "";
			} else {
				cardNo = bill.cardNo;
			}
			if (bill.isTakeAway) {
				isTaKeAway = "外卖";
			}
			str.append(isTaKeAway + cardNo);
			printLine(str.toString());
			

			if (reprint) {
				printCenteredLine(context
						.getString(R.string.PrinterBaseBillAgainFlag));
			}
			String saleTime = bill.operDate;
			if (saleTime.length() > 16) {
				saleTime = saleTime.substring(0, 16);
			}

			String no = context.getString(R.string.PrinterBaseNo);
			printLine(no + " " + bill.billNo);

			String time = context.getString(R.string.PrinterBaseSale);
			printLine(String.format("%s %s", time, bill.operatorCode) + " "
					+ saleTime);
			
			// The member block prints only when a member code is present; bill.memberInfo itself
			// must not be null.
			if (!TextUtils.isEmpty(bill.memberInfo.memberCode)) {
				String memberCode = maskMiddle(bill.memberInfo.memberCode);
				printLine(String.format("%s %s", context.getString(R.string.PrinterBasePrintMemberCode),
						memberCode));
				String getNum = PosDatabase.getSysParm("ScoreCardinal", "0");
				// The printed balance is the stored balance minus each SAV payment in this bill:
				// 100 with a SAV payment of 30 prints 70.
				double value = CommonUtils.parseDoubleSafe(bill.memberInfo.balance);
				String memberCard = context
						.getString(R.string.remainValue);
				for (Object pitem : payFlows) {
					NotNetPayFlow item = (NotNetPayFlow) pitem;
					if (item.paymentCode.equals("SAV")) {
						value -= item.payAmount;
					}
				}
				printLine(String.format("%s %s", memberCard,
						CommonUtils.roundDecimal(value, 2)));
				// sum collects the amounts that earn points: SAV payments always, other payments
				// only when IsScorePayingNoScoring is N. payNum starts at zero and subtracts the
				// sequence value of each non-SAV payment.
				int payNum = 0;
				String scorePayNoScore = PosDatabase.getSysParm(
						"IsScorePayingNoScoring", "Y");
				double sum = 0;
				for (Object pitem : payFlows) {
					NotNetPayFlow item = (NotNetPayFlow) pitem;
					if (item.paymentCode.equals("SAV")) {
						sum = sum + item.payAmount;
					} else {
						if (scorePayNoScore.equals("N")) {
							sum = sum + item.payAmount;
						}
						payNum = payNum - item.sequence;
					}
				}

				// ScoreCardinal divides amount into points; Integer.parseInt needs it to be a
				// whole number, so a value such as 1.5 throws and the bill fails.
				double num1 = CommonUtils.parseDoubleSafe(getNum);
				String getScoreTitle = context.getString(R.string.score);
				// For returns with a nonzero sum and positive divisor, points become |sum /
				// divisor| - |payNum|: a -100 refund at divisor 10 with payNum 0 gives 10, printed
				// as -10, and the score line shows accountScore - 10.
				if (bill.saleWay == SaleWay.RETURN) {
					if (sum != 0 && Integer.parseInt(getNum) > 0) {
						int num = (int) (sum / num1);
						payNum = Math.abs(num) - Math.abs(payNum);
					}
					printLine(String
							.format("%s %s",
									context.getString(R.string.getScore),
									Math.abs(payNum) * -1));
					printLine(String.format("%s %s", getScoreTitle,
							bill.memberInfo.accountScore - payNum));
				} else {
					// Earned points truncate toward zero: 35 at divisor 10 gives 3, and the score
					// line shows 3 + accountScore + payNum. With a divisor of 0 or less only the
					// score line is printed.
					int pay = (int) (sum / num1);
					if (bill.saleWay == SaleWay.RETURN) {
						pay = -pay;
					}
					String getScore = context.getString(R.string.getScore);
					if (Integer.parseInt(getNum) > 0) {
						printLine(String.format("%s %s", getScore, pay));
						printLine(String.format("%s %s", getScoreTitle,
								pay + bill.memberInfo.accountScore + payNum));

					} else {
						printLine(String.format("%s %s", getScoreTitle, payNum
								+ bill.memberInfo.accountScore));
					}
				}
			}

			printLine(separatorLine());
			printLine(buildColumnRow(context
					.getString(R.string.PrinterBaseBillColumnItem), context
					.getString(R.string.PrinterBaseBillColumnPrice), context
					.getString(R.string.PrinterBaseBillColumnQnty), context
					.getString(R.string.PrinterBaseBillColumnSub)));
			printLine(separatorLine());

			String isPrintItemShortName = PosDatabase.getSysParm(
					"IsPrintItemShortName", "N");
			boolean printIsItemShortName = isPrintItemShortName
					.equalsIgnoreCase("Y");

			// sum totals item quantities for the total row; count numbers the item rows from 1.
			double sum = 0.0;
			int count = 0;
			double allDiscountAmount = 0.0;
			for (Object pitem : items) {
				SaleFlow item = (SaleFlow) pitem;
				++count;
				sum += item.qty;
				if (item.originalPrice > 0) {
					allDiscountAmount += item.qty * item.originalPrice
							- item.amount;
				}
				if (item.type == 1) {
					allDiscountAmount += (CartManager
							.sumSelected(item.flavorList) - (-item.flavorAddAmount));
				} else if (item.type == 2) {
					for (int i = 0; i < item.packageDetails.size(); i++) {
						SaleFlow subItem = item.packageDetails
								.get(i);
						allDiscountAmount += (CartManager
								.sumSelected(subItem.flavorList) - (-subItem.flavorAddAmount));
					}
				}
				String qty = formatMoney(item.qty, true);
				String price = formatMoney(
						(item.price + (item.flavorAddAmount / Math
								.abs(item.qty))), false);
				String itemAmount = formatMoney(
						(item.amount + item.flavorAddAmount), false);
				String itemname = "";
				if (printIsItemShortName) {
					itemname = PosDatabase.queryItemShortName(item.itemId);
				} else {
					itemname = item.itemName;
				}
				if (TextUtils.isEmpty(itemname)) {
					itemname = item.itemName;
				}
				// The spec text comes from the database by item id here, not from itemSpecName as
				// in printSimpleBill; a null result or empty tag leaves the name unchanged.
				ShiftSummary pinfo = PosDatabase.queryItemSpec(item.itemId);
				String extend = "";
				if (pinfo != null) {
					extend = pinfo.tag;
				}
				if (!("".equals(extend) || pinfo == null || extend.isEmpty())) {
					itemname = itemname + "(" + extend + ")";
				}
				if (showItemCode) {
					String title = item.itemCode + " " + itemname;
					if (itemColumnWidth >= title.getBytes(charset).length) {
						printLine(buildListItem(count + ". " + title, price,
								qty, itemAmount));
					} else {
						printLine(truncateToWidth(title, lineWidth));
						printLine(buildListItem("", price, qty, itemAmount));
					}
				} else {
					printLine(buildListItem(count + ". " + itemname, price,
							qty, itemAmount));
				}

				// 打印子项目
				if (item.packageDetails != null && item.packageDetails.size() > 0) {
					printSubItems(item.packageDetails, items);
				}
				String desc = item.flavorsIds;
				if (!TextUtils.isEmpty(desc) && !"null".equalsIgnoreCase(desc)) {
					desc = CartManager.describeItems(desc, item.qty, item,
							items, 0);
					int end = desc.length() - 1;
					int max = lineWidth - 12;
					if (desc.length() + 3 > lineWidth) {
						if ((max + 3) * 2 >= desc.length()) {
							String first = "   " + desc.substring(0, max);
							String second = "   " + desc.substring(max, end);
							printLine(first);
							printLine(second);
						} else {
							String first = "   " + desc.substring(0, max);
							String second = "   " + desc.substring(max, max * 2);
							String third = "   " + desc.substring(max * 2, end);
							printLine(first);
							printLine(second);
							printLine(third);
						}
					} else {
						printLine("   " + desc);
					}
				}
				if (showOrgPrice && item.price != item.originalPrice
						&& item.originalPrice > 0) {
					printLine(alignRight(String.format("%s%.2f", context
							.getString(R.string.PrinterBaseBillOrgPrice),
							item.originalPrice)));
				}
			}

			printLine(separatorLine());
			double smallChange = 0.0;
			for (Object pitem : payFlows) {
				NotNetPayFlow item = (NotNetPayFlow) pitem;
				if (item.paymentCode.equalsIgnoreCase(PaymentType.SmallChange
						.getCode())) {
					smallChange = item.payAmount;
					break;
				}
			}

			String s = context.getString(R.string.PrinterBaseBillAmount);
			if (printSumDiscount) {
				if (allDiscountAmount > 0) {
					String discountString = formatMoney(allDiscountAmount, false);
					printLine(alignLeftRight(
							context.getString(R.string.PrinterBaseBillDiscount),
							discountString));
				}
			}

			// Uses the caller-set totalAmount field, with a minus sign for returns, on both the
			// total row and the footer row.
			String spayAmount = formatMoney(totalAmount, false);
			if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
				spayAmount = "-" + spayAmount;
			}
			double payAmount = 0;
			if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
				payAmount = -bill.realPay;
			} else {
				payAmount = bill.realPay;
			}

			printLine(buildListItem(
					context.getString(R.string.PrinterBaseBillTotal), "",
					formatMoney(sum, true), spayAmount));

			printLine(separatorLine());
			// Returns use the amount label in place of the sale label.
			s = context.getString(R.string.PrinterBaseSaleGet);
			if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
				s = context.getString(R.string.PrinterBaseBillAmount);
			}
			printLine(buildFooter(s, "", spayAmount));
			
			return true;
		} catch (Exception e) {
			Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
			return false;
		}
	}

	/**
	 * 打印小票头单
	 * 
	 * @param bill
	 *            表头
	 * @param simple
	 *            true - 打印小票总单标题; false - 打印商户名称
	 * @return true - 成功; false - 失败。
	 */
	private boolean printHeader(BillInfo bill, boolean simple) {
		// Prints up to two custom header lines, then either the summary title (the return variant
		// for returns) or the tenant name. bill is read only when simple is true, which is why
		// printMemberRecharge can pass null.
		boolean result = true;
		String customHeader = PosDatabase.getSysParm("CustomHeaderText", "");
		String customHeader1 = PosDatabase.getSysParm("CustomHeaderText1", "");
		try {
			if (!customHeader.equalsIgnoreCase("")) {
				printCenteredLine(customHeader);
			}
			if (!customHeader1.equalsIgnoreCase("")) {
				printCenteredLine(customHeader1);
			}
			if (simple) {
				String titlename = "小票总单";
				if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
					titlename = "小票退菜总单";
				}
				printCenteredLine(titlename);
				
			} else {
				String TenantName = PosDatabase.getSysParm("TenantName", "");
				if (TenantName.length() != 0) {
					printCenteredLine(TenantName);
				}
			}
		} catch (Exception e) {
			result = false;
			Log.v("PrintHead失败！原因：", String.valueOf(e.getMessage()));
		}

		return result;
	}

	/**
	 * Left-pads to lineWidth bytes; wider text is returned as is.
	 */
	private String alignRight(String s) {
		StringBuilder sb = new StringBuilder(s);
		int space = 0;
		try {
			space = lineWidth - s.getBytes(charset).length;
			while (space > 0) {
				sb.insert(0, " ");
				--space;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Zero or negative count gives an empty string.
	 */
	private static String repeatString(String s, int count) {
		StringBuilder sb = new StringBuilder("");
		while (count > 0) {
			sb.append(s);
			--count;
		}
		return sb.toString();
	}

	/**
	 * Centers each heading in its column with half the free bytes on each side, then adds one
	 * space when the line is still short of the running width total: an 18-byte item column with a
	 * 5-byte heading gets 6 + 5 + 6 plus one space. Columns are item, quantity and amount; returns
	 * null if encoding fails.
	 */
	private String buildListHead(String c1, String c2, String c3) {
		StringBuilder str = new StringBuilder("");
		try {
			int s1 = 0, s2 = 0;
			if (itemColumnWidth > 0) {
				s1 = c1.getBytes(charset).length;
				s2 = itemColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c1);
				str.append(spaces(s2 / 2));

				if (itemColumnWidth > str.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}

			if (qtyColumnWidth > 0) {
				s1 = c2.getBytes(charset).length;
				s2 = qtyColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c2);
				str.append(spaces(s2 / 2));

				if ((itemColumnWidth + qtyColumnWidth + priceColumnWidth) > str
						.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}

			if (countColumnWidth > 0) {
				s1 = c3.getBytes(charset).length;
				s2 = countColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c3);
				str.append(spaces(s2 / 2));

				if ((itemColumnWidth + qtyColumnWidth + priceColumnWidth + countColumnWidth) > str
						.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}
			return str.toString();
		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
			return null;
		}
	}

	/**
	 * 生成四列居中的表头行。
	 * 
	 * @param c1
	 *            第1列
	 * @param c2
	 *            第2列
	 * @param c3
	 *            第3列
	 * @param c4
	 *            第4列
	 * @return 行描述字符串，编码失败时为 null
	 */
	private String buildColumnRow(String c1, String c2, String c3, String c4) {
		StringBuilder str = new StringBuilder("");
		try {
			int s1 = 0, s2 = 0;
			if (itemColumnWidth > 0) {
				s1 = c1.getBytes(charset).length;
				s2 = itemColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c1);
				str.append(spaces(s2 / 2));

				if (itemColumnWidth > str.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}

			if (priceColumnWidth > 0) {
				s1 = c2.getBytes(charset).length;
				s2 = priceColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c2);
				str.append(spaces(s2 / 2));

				if ((itemColumnWidth + priceColumnWidth) > str.toString()
						.getBytes(charset).length) {
					str.append(" ");
				}
			}
			if (qtyColumnWidth > 0) {
				s1 = c3.getBytes(charset).length;
				s2 = qtyColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c3);
				str.append(spaces(s2 / 2));

				if ((itemColumnWidth + qtyColumnWidth + priceColumnWidth) > str
						.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}

			if (countColumnWidth > 0) {
				s1 = c4.getBytes(charset).length;
				s2 = countColumnWidth - s1;

				str.append(spaces(s2 / 2));
				str.append(c4);
				str.append(spaces(s2 / 2));

				if ((itemColumnWidth + qtyColumnWidth + priceColumnWidth + countColumnWidth) > str
						.toString().getBytes(charset).length) {
					str.append(" ");
				}
			}
			return str.toString();
		} catch (Exception e) {
			Log.v("makeListHead", "编码转换失败");
			return null;
		}
	}

	/**
	 * Writes straight through the JNI interface, so it bypasses buffered mode and the open/close
	 * pairing of printer.
	 */
	private static void kickDrawer() {
		PrinterInterface.write(drawerKickCmd, drawerKickCmd.length);
	}

	/**
	 * 打印尾单
	 * 
	 * @param bill
	 *            表头数据
	 * @param payFlows
	 *            付款数据
	 * @return true - 成功; false - 失败
	 */
	private boolean printFooter(BillInfo bill, ArrayList payFlows) {
		// Skips SmallChange payment rows, prints one row per remaining payment with the title only
		// on the first, then a change row, custom footer lines and the paper feed.
		try {
			NotNetPayFlow notNetPayFlow = null;
			boolean smallChangeShown = false;
			boolean titleShown = false;

			for (int i = 0; i < payFlows.size(); ++i) {
				NotNetPayFlow payFlow = (NotNetPayFlow) payFlows.get(i);

				if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange
						.getCode())) {
					continue;
				}

				String title = context.getString(R.string.PrinterBaseSaleRGet);
				if (bill.saleWay.getCode() == SaleWay.RETURN.getCode()) {
					title = context
							.getString(R.string.PrinterBaseBillRAmount);
				}

				// Flows whose payFlag is the SmallChange change type print as a change row with
				// their absolute amount, and a nonzero one suppresses the computed change row
				// below.
				if (payFlow.payFlag == ChangeType.SmallChange.ordinal()) {
					String s = context
							.getString(R.string.PrinterBaseBillChangeReturn);
					if (Math.abs(payFlow.payAmount) > 0) {
						printLine(buildFooter(s, payFlow.paymentName,
								formatMoney(Math.abs(payFlow.payAmount), false)));
						smallChangeShown = true;
					}
					continue;
				}

				// Other flows print the tendered amount, payAmount plus changeAmount: 42 paid with
				// 8 change shows 50.
				String s1 = formatMoney(payFlow.payAmount
						+ payFlow.changeAmount, false);

				title = bill.saleWay.getCode() == SaleWay.RETURN.getCode() ? context
						.getString(R.string.PrinterBaseBillRAmount) : title;
				if (!titleShown) {
					printLine(buildFooter(title, payFlow.paymentName, s1));
					titleShown = true;
				} else {
					printLine(buildFooter("", payFlow.paymentName, s1));
				}

				// The last flow with positive change is kept for the change row after the loop.
				if (changePrinted == false && payFlow.changeAmount > 0.00) {
					notNetPayFlow = payFlow;
				}
			}

			// The change row is labelled with the cash payment's name from the database, or left
			// blank if none is found.
			if (changePrinted == false && !smallChangeShown && notNetPayFlow != null
					&& notNetPayFlow.changeAmount > 0.00) {
				String sZL = context
						.getString(R.string.PrinterBaseBillChangeReturn);
				CurrencyInfo payment = PosDatabase
						.queryPaymentByCode(PaymentType.Cash.getCode());
				printLine(buildFooter(sZL, payment == null ? "" : payment.name,
						formatMoney(notNetPayFlow.changeAmount, false)));
			}

			String customFooter = PosDatabase
					.getSysParm("CustomFooterText", "");
			String customFooter1 = PosDatabase.getSysParm("CustomFooterText1",
					"");
			if (!customFooter.equalsIgnoreCase("")) {
				printLine(alignCenter(customFooter));
			}
			if (!customFooter1.equalsIgnoreCase("")) {
				printLine(alignCenter(customFooter1));
			}
			// Feeds footLineCount blank lines plus printLine's own newline.
			printLine(repeatString("\n", footLineCount));// 走纸数

			
			return true;
		} catch (Exception e) {
			Log.v("PrintEnd失败！", String.valueOf(e.getMessage()));
			e.printStackTrace();
			return false;
		}
	}
	

	/**
	 * 打印会员储值卡。
	 * 
	 * @param card
	 *            付款方式
	 * @param member
	 *            会员信息
	 * @param paytotal
	 *            充值金额
	 * @param infototal
	 *            实付金额
	 * @return true - 成功 ; false失败。
	 */
	private boolean printMemberCard(CurrencyInfo card, OrderItem member,
			String paytotal, String infototal) {
		// The drawer opens only for payment code CAS, and a failure there is only logged. The
		// device is closed at the end, so printMemberRecharge leaves closing to this method.
		app = (ApplicationExt) context.getApplicationContext();
		String paytype = card.name;
		if (card.code.equals("CAS")) {
			try {
				kickDrawer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		printLine(String.format("%s%s", context.getString(R.string.membercode),
				member.itemCode));// 会员码
		printLine(String.format("%s%s", context.getString(R.string.paytype),
				paytype));// 付款方式
		printLine(String.format("%s%s", context.getString(R.string.rechargeM),
				paytotal));// 充值金额
		printLine(String.format("%s%s", context.getString(R.string.payM),
				infototal));// 实付金额
		// The balance comes from member.extraText, parsed and rounded to two decimals.
		double value = CommonUtils.roundDecimal(
				CommonUtils.parseDoubleSafe(member.extraText), 2);
		printLine(String.format("%s%s", context.getString(R.string.valueM),
				value));// 储值余额
		printLine(String.format("%s%s", context.getString(R.string.rechargeS),
				app.username));// 充值员工：
		String branch = PosDatabase.getSysParm("BranchName", "");
		printLine(String
				.format("%s%s", context.getString(R.string.branch), branch));// 所属门店
		String numsys = PosDatabase.getSysParm("ClientCode", "");
		printLine(String.format("%s%s", context.getString(R.string.mnum),
				numsys));// 加盟号
		String printtime = DateUtil.formatNow(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"));
		printLine(String.format("%s%s", context.getString(R.string.ptime),
				printtime));// 打印时间
		printLine(repeatString("\n", footLineCount));// 走纸数
		try {
			printer.close();//关闭打印
		} catch (AccessException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * A row of dashes exactly lineWidth characters long.
	 */
	private String separatorLine() {
		StringBuilder str = new StringBuilder();
		int count = lineWidth;
		while (count > 0) {
			str.insert(0, "-");
			--count;
		}

		return str.toString();
	}

	protected Context context;
	/**
	 * Set by loadPrintConfig from position 7 of xp_prt_op.
	 */
	private boolean showItemCode = false;
	private boolean showOrgPrice = false;
	private boolean printSmallChange = true;
	/**
	 * When true, bill bodies print the summed discount line if it is positive.
	 */
	private boolean printSumDiscount = false;
	/**
	 * Receives every line, each followed by a newline, while buffered is true.
	 */
	public StringBuilder buffer;

	/**
	 * 打印单行文本
	 * 
	 * @param line
	 *            文本
	 * @return 总是 true
	 */
	private boolean printLine(String line) {
		// A device AccessException becomes a RuntimeException; the bill-section methods catch it
		// and return false, while printMemberCard has no catch, so there it reaches
		// printMemberRecharge.
		Log.d("打印发送内容:", line);
		if (buffered) {
			buffer.append(line + "\n");

		} else {
			try {
				printer.printerText(line + "\n");
			} catch (AccessException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return true;
	}

	private boolean printCenteredLine(String line) {
		return printLine(alignCenter(line));
	}

	/**
	 * Keeps the first and last characters and stars the rest: A1234567Z becomes A*******Z; two
	 * characters or fewer come back unchanged.
	 */
	private static String maskMiddle(String number) {
		StringBuilder strBuilder = new StringBuilder(number);

		for (int i = 1; i < number.length() - 1; ++i) {
			strBuilder.setCharAt(i, '*');
		}

		return strBuilder.toString();
	}

	/**
	 * simpleflag selects the summary layout, which needs only items; the full sale layout also
	 * needs payments and opens the drawer before printing. Each copy prints header, body and
	 * footer in that order, and a failure stops the remaining copies.
	 */
	public final void printBill(BillInfo bill, ArrayList items, ArrayList payFlows,
			boolean simpleflag) {
		try {
			if (simpleflag) {
				if (items.size() == 0)
					throw new Exception(context
							.getString(R.string.PrinterBasePrintBillFailed5));
			} else {
				if (items.size() == 0 || payFlows.size() == 0)
					throw new Exception(context
							.getString(R.string.PrinterBasePrintBillFailed5));
			}

			loadPrintConfig();
			if (!simpleflag) {
				kickDrawer();
			}
			// noteCount was just reloaded by loadPrintConfig; 2 prints two copies and leaves the
			// field at -1.
			while (noteCount-- > 0) {
				if (!printHeader(bill, simpleflag)) {
					throw new Exception(context
							.getString(R.string.PrinterBasePrintBillFailed2));
				} else {
					if (simpleflag) {
						if (!printSimpleBill(bill, items)) {
							throw new Exception(
									context.getString(R.string.PrinterBasePrintBillFailed3));
						}
					} else {
						if (!printSaleBill(bill, items, payFlows)) {
							throw new Exception(
									context.getString(R.string.PrinterBasePrintBillFailed3));
						}
					}
					if (!printFooter(bill, payFlows)) {
						throw new Exception(
								context.getString(R.string.PrinterBasePrintBillFailed4));
					}
				}
			}
		} catch (Throwable t) {
			// Checked exceptions, including the localized ones thrown above, leave unchanged
			// through sneakyThrow once the finally block has closed the device.
			throw sneakyThrow(t);
		} finally {
			// Closes the printer that loadPrintConfig opened, after all copies.
			try {
				printer.close();//关闭打印
			} catch (AccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the config, prints the header without a bill, then the recharge slip, which also
	 * closes the device.
	 */
	public final void printMemberRecharge(CurrencyInfo card, OrderItem member,
			String paytotal, String infototal) {
		try {
			printHeadCommand = PosDatabase.getSysParm("PrintHeadCom",
					"10,27,33,16,d,10,27,33,0");
			loadPrintConfig();
			if (!printHeader(null, false)) {
				throw new Exception(
						context.getString(R.string.PrinterBasePrintBillFailed2));
			} else {
				printMemberCard(card, member, paytotal, infototal);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Prints already-formatted lines as given, then the paper feed. Each element must be a String;
	 * a cast error or a device error from printLine returns false.
	 */
	public final boolean printReport(ArrayList reports) {
		loadPrintConfig();
		
		try {				
		   for (Object obj : reports ) {
			   String line = (String)obj;
			   printLine( line );
		   }
		   printLine(repeatString("\n", footLineCount));// 走纸数
		   printer.close();//关闭打印
		   
		   return true;
		} catch (Exception ex) {
			Log.v("printreport error", String.valueOf(ex.getMessage()));
			return false;
		} 

	}

	/**
	 * 不声明地重新抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call sites, so the compiler accepts rethrowing
		// a checked Throwable without a throws clause; the cast is erased at runtime and the
		// original object is thrown. The return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

	/**
	 * Single device handle, opened by loadPrintConfig and closed at the end of each public job.
	 */
	PrinterImpl printer = new PrinterImpl();
	/**
	 * All width measurements use the byte length in this encoding: two bytes for each Chinese
	 * character, one for ASCII.
	 */
	private String charset = "GB2312";
	protected int printDelay = 0;
}
