/*
 * Imports mobile orders from JSON into the local POS database. parseSaleOrders walks the Data
 * array and builds a BillInfo for each order. Each SaleFlows entry becomes a line through
 * buildSaleItem, which looks the item up by code and expands package items into component lines.
 * The PayFlows are then added, and a table whose name matches CardNo is updated. Finally the bill
 * is inserted or deleted according to the top-level Operation. Apart from code and quantity, line
 * data comes from PosDatabase rather than the JSON.
 */
package com.taltetro.cloud.pos.util;

import com.taltetro.cloud.pos.model.ActionType;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.RecordInfo;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.model.TotalsRecord;
import com.taltetro.cloud.pos.posmain.DiscountType;
import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.SaleWay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SaleOrderParser {
	
	private static SaleFlow buildSaleItem(final String itemNo, final String itemCount, final long flag,
			final BillInfo bill) {
		final SaleFlow detail = new SaleFlow();
		// The item is looked up by code, and RecordInfo fields are reused: operator holds pic,
		// terminal the print number, status the package type and createTime the category.
		final RecordInfo item = PosDatabase.queryItemByCode(itemNo);
		detail.dataFlag = 1;
		detail.itemId = item.id;
		detail.hexItemId = Long.toHexString(detail.itemId);
		detail.itemCode = item.code;
		detail.itemName = item.name;
		detail.originalPrice = item.amount;
		detail.price = item.amount;
		detail.flag = flag;
		detail.discountType = DiscountType.None;
		detail.pic = item.operator;
		detail.printNo = item.terminal;
		detail.packageType = item.status;
		detail.type = Integer.parseInt(detail.packageType);
		detail.categoryId = item.createTime;
		detail.isDiscount = "Y";
		detail.salesmanAmt = 0.0d;
		detail.bakDiscountType = DiscountType.None;
		detail.bakSalePrice = 0.0d;
		detail.bakDiscountType2 = DiscountType.None;
		detail.bakSaleMoney2 = 0.0d;
		// The quantity arrives as text, so unparseable text gives 0 and an amount of 0. Otherwise
		// the amount is price × qty to two places, e.g. 12.5 × 3 = 37.5.
		detail.qty = CommonUtils.parseDoubleSafe(itemCount);
		detail.amount = CommonUtils.roundDecimal(detail.price * detail.qty, 2);

		// 套餐明细信息
		if (item.status.equals("1")) {
			// Status "1" marks a package. Each TotalsRecord gives the component id in count, the
			// quantity per package in total and the package item id in endTime.
			int n = 0;
			final List<TotalsRecord> set = PosDatabase.queryItemDetails(item.id);
			for (final TotalsRecord str : set) {
				n += 1;
				final RecordInfo item2 = PosDatabase.queryItemById(str.count);
				final SaleFlow detail2 = new SaleFlow();
				detail2.dataFlag = 1;
				detail2.itemId = item2.id;
				detail2.hexItemId = Long.toHexString(detail2.itemId);
				detail2.itemCode = item2.code;
				detail2.itemName = item2.name;
				detail2.discountType = DiscountType.None;
				detail2.pic = item2.operator;
				detail2.categoryId = item2.createTime;
				detail2.isDiscount = "Y";
				detail2.salesmanAmt = 0.0d;
				detail2.bakDiscountType = DiscountType.None;
				detail2.bakSalePrice = 0.0d;
				detail2.bakDiscountType2 = DiscountType.None;
				detail2.bakSaleMoney2 = 0.0d;
				detail2.printNo = item2.terminal;
				detail2.qty = str.total;
				// Component rows are numbered from 1 within each package and share the parent's
				// flag.
				detail2.rowNo = n;
				detail2.flag = flag;
				detail2.packageType = "2";
				detail2.type = Integer.parseInt(detail2.packageType);
				detail2.packageItemId = str.endTime;
				// The per-package quantity is scaled by the ordered quantity, e.g. 2 per package ×
				// 3 packages = 6.
				detail2.qty = detail.qty * detail2.qty;
				detail2.billNo = bill.billNo;
				detail2.tableNum = bill.tableNum;
				if (detail.packageDetails == null)
					detail.packageDetails = new ArrayList<SaleFlow>();
				detail.packageDetails.add(detail2);
			}
		}
		return detail;
	}

	public static void parseSaleOrders(final String orderJson) throws JSONException {
		final JSONObject jsonObject = new JSONObject(orderJson);
		// Operation is read once for the whole payload and defaults to 0 when absent. Data, and
		// each order's SaleFlows and PayFlows, must be present.
		final int operation = jsonObject.optInt("Operation");
		final JSONArray jsonArrays = jsonObject.getJSONArray("Data");
		for (int i = 0; i < jsonArrays.length(); i++) {
			final JSONObject orderInfoObject = jsonArrays.getJSONObject(i);
			final BillInfo bill = new BillInfo();
			bill.hexId = orderInfoObject.optString("HexId");
			bill.billNo = orderInfoObject.optString("BillNo");
			bill.saleWay = SaleWay.fromCode(orderInfoObject.optInt("SaleWay"));
			bill.saleMoney = orderInfoObject.optDouble("SaleMoney");
			bill.tableNum = orderInfoObject.optString("CardNo");
			bill.cardNo = bill.tableNum;
			bill.isTakeAway = orderInfoObject.optBoolean("IsTakeAway");
			bill.operatorCode = orderInfoObject.optString("OperatorCode");
			// A missing OperDate falls back to now as yyyy/MM/dd HH:mm:ss. CustNum defaults to 1.
			bill.operDate = orderInfoObject.optString("OperDate", DateUtil.formatNow(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")));
			bill.billDate = bill.operDate;
			bill.custNum = orderInfoObject.optInt("CustNum", 1);
			bill.saleFlowList = new ArrayList<SaleFlow>();
			final JSONArray saleFlows = orderInfoObject.optJSONArray("SaleFlows");
			for (int j = 0; j < saleFlows.length(); j++) {
				final SaleFlow saleFlow = new SaleFlow();
				final JSONObject itemObject = saleFlows.optJSONObject(j);
				saleFlow.itemCode = itemObject.optString("ItemCode");
				saleFlow.qty = itemObject.optDouble("Qty");
				// Each line's flag is the parse-time clock in milliseconds, which its package
				// components inherit.
				saleFlow.flag = System.currentTimeMillis();
				saleFlow.rowNo = j + 1;
				final SaleFlow detailEntity = buildSaleItem(saleFlow.itemCode, saleFlow.qty
						+ "", saleFlow.flag, bill);
				detailEntity.tableNum = bill.tableNum;
				detailEntity.billNo = bill.billNo;
				bill.saleFlowList.add(detailEntity);
			}
			// Component lines are appended after all ordered lines, so the list holds the
			// top-level lines first, then each package's components in order.
			final List<SaleFlow> packageFlows = new ArrayList<SaleFlow>();
			for (final SaleFlow saleFlow : bill.saleFlowList) {
				if (saleFlow.packageType.equals("1") && saleFlow.packageDetails != null)
					packageFlows.addAll(saleFlow.packageDetails);
			}

			if (packageFlows.size() > 0)
				bill.saleFlowList.addAll(packageFlows);

			bill.payFlowList = new ArrayList<NotNetPayFlow>();
			final JSONArray payFlowList = orderInfoObject
					.getJSONArray("PayFlows");
			for (int j = 0; j < payFlowList.length(); j++) {
				final NotNetPayFlow payFlow = new NotNetPayFlow();
				final JSONObject payFlowObject = payFlowList.getJSONObject(j);
				payFlow.rowNo = payFlowObject.optInt("RowNo");
				payFlow.payFlag = payFlowObject.optInt("PayFlag");
				payFlow.paymentId = payFlowObject.optLong("PaymentId");
				payFlow.currencyId = payFlowObject.optLong("CurrencyId");
				payFlow.currencyRate = payFlowObject.optDouble("CurrencyRate");
				payFlow.payAmount = payFlowObject.optDouble("PayAmt");
				payFlow.payCardNo = payFlowObject.optString("PayCardNo");
				payFlow.sequence = payFlowObject.optInt("PayScore");
				payFlow.remark = payFlowObject.optString("payOrderNo");
				payFlow.paymentCode = payFlowObject.optString("PaymentCode");
				payFlow.paymentName = payFlowObject.optString("PaymentName");
				payFlow.currencyName = payFlowObject.optString("CurrencyName");
				payFlow.tableNum = bill.billNo;
				payFlow.quantity = 1;
				bill.payFlowList.add(payFlow);
			}

			bill.dataFlag = 1;
			// A bill stays a fast-food order unless CardNo equals a table name. Only the first
			// matching table is updated before the loop stops.
			bill.billType = OrderType.FASTFOOD;
			final List<Table> tables = PosDatabase.queryTables();
			for (int k = 0; k < tables.size(); k++) {
				final Table table = tables.get(k);
				if (bill.cardNo.equals(table.name)) {
					bill.billType = OrderType.TABLE;
					// A free table (status 0) becomes status 1 with this order's customers. An
					// occupied one (status 1) adds them and is marked shared with UseStatus 2. Other
					// statuses get only OpenDate.
					if (operation == ActionType.ADD.ordinal()) {
						table.openDate = bill.operDate;
						if (table.status == 1) {
							table.currentSeats += bill.custNum;
							table.useStatus = 2;
							table.memo = "拼桌-手机订单";
						} else if (table.status == 0) {
							table.currentSeats = bill.custNum;
							table.status = 1;
							table.useStatus = 0;
							table.memo = "手机订单";
						}
					} else if (operation == ActionType.DELETE.ordinal()) {
						// The count is taken before deleteBillAndRelated runs below, so it still
						// includes this bill. A count of 1 means it was the last order and sets
						// status 2; 2 leaves one unshared order; more keeps the table shared.
						table.currentSeats -= bill.custNum;
						final int billCount = PosDatabase.countBillsByCard(table.name);
						if (billCount == 1) {
							table.status = 2;
							table.useStatus = 0;
							table.memo = "";
						} else if (billCount == 2) {
							table.status = 1;
							table.useStatus = 0;
							table.memo = "手机订单";
						} else {
							table.status = 1;
							table.useStatus = 2;
							table.memo = "拼桌-手机订单";
						}
					}
					// Once a table matches, it is saved for any Operation value, even one that
					// changed nothing.
					PosDatabase.updateTable(table);
					break;
				}
			}
			// Any other Operation leaves the bill untouched. On ADD, the table changes above are
			// already saved, whatever insertBillIfAbsent then does.
			if (operation == ActionType.ADD.ordinal())
				PosDatabase.insertBillIfAbsent(bill);
			else if (operation == ActionType.DELETE.ordinal())
				PosDatabase.deleteBillAndRelated(bill.billNo);
		}
	}
}
