/*
 * Fetches a bill by number for a return, on its own thread, and writes the result straight into
 * the ReturnByBillNoDialog's shared state. That state is currentBill's header fields, returnItems
 * with one SaleFlow per sold line, and billLines with one NotNetPayFlow per payment. The request
 * carries app, key, tenant and session values from the dialog's cloudUtil. Once parsing completes,
 * the dialog's messageHandler gets message 1000 with the bill number. Any exception sends 1002
 * with the exception text instead, so that handler is where the dialog reacts to the outcome.
 */
package com.taltetro.cloud.pos.posmain;

import android.util.Log;

import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BillQueryThread extends Thread {
	final ReturnByBillNoDialog page;
	
	private final String billNo;
	BillQueryThread(ReturnByBillNoDialog page, String billNo) {
		this.page = page;
		this.billNo = billNo;
	}
	
	@Override
	public final void run() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("AppName", page.cloudUtil.AppName());
			obj.put("PKV", page.cloudUtil.PKV());
			obj.put("TenantCode", page.cloudUtil.RequestTenantCode());
			obj.put("SessionKey", page.cloudUtil.RequestSessionKey());
			obj.put("BillNo", billNo);
			// A null response sends no message from here and leaves the earlier lists untouched.
			// The request helper is also given messageHandler.
			JSONObject json = HttpApi.requestWithTenant(page.getContext(), "api/clientbill/returnquery", obj, page.messageHandler);
			if (json != null) {
					// Both lists are cleared before parsing, so a failure midway leaves them
					// partly filled when 1002 is sent.
					page.returnItems.clear();
					page.billLines.clear();
					JSONObject bill = json.getJSONObject("Bill");
					// Ids arrive as hex strings and are parsed in base 16, so "1F" becomes 31. A
					// value beyond Long.MAX_VALUE throws NumberFormatException, which is reported
					// as 1002.
					page.currentBill.id = Long.parseLong(bill.getString("HexId"), 16);
					page.currentBill.billNo = bill.getString("BillNo");
					int iWay = bill.getInt("SaleWay");
					page.currentBill.saleWay = SaleWay.fromCode(iWay);
					page.currentBill.saleMoney = bill.getDouble("SaleMoney");
					// get() runs first and throws JSONException when the key is absent, so the key
					// must be present even when its value is null. A null value maps to id 0.
					if (bill.get("HexMemberId") == JSONObject.NULL || bill.isNull("HexMemberId")) {
						page.currentBill.memberInfo.id = 0;
					}
					else {
						page.currentBill.memberInfo.id = Long.parseLong(bill.getString("HexMemberId"), 16);
						Log.d("MemberId", page.currentBill.memberInfo.id + "");
					}
					page.currentBill.memberInfo.memberCode = bill.getString("MemberCode");
					if (bill.get("SourceHexId") == JSONObject.NULL || bill.isNull("SourceHexId")) {
						page.currentBill.sourceBillId = 0;
					}
					else {
						page.currentBill.sourceBillId = Long.parseLong(bill.getString("SourceHexId"), 16);
					}
					if (bill.get("SourceBillNo") == JSONObject.NULL || bill.isNull("SourceBillNo")) {
						page.currentBill.sourceBillNo = "";
					}
					else {
						page.currentBill.sourceBillNo = bill.getString("SourceBillNo");
					}
					page.currentBill.operatorCode = bill.getString("OperatorCode");
					page.currentBill.operDate = bill.getString("OperDate");
					JSONArray items = bill.getJSONArray("SaleFlows");
					int lc = items.length();
					for (int i=0; i<lc; i++) {
						JSONObject item = items.getJSONObject(i);
						SaleFlow sf = new SaleFlow();
						sf.id = Long.parseLong(item.getString("HexId"), 16);
						sf.rowNo = item.getInt("RowNo");
						sf.itemId = Long.parseLong(item.getString("HexItemId"), 16);
						sf.itemCode = item.getString("ItemCode");
						sf.originalPrice = item.getDouble("OriginalPrice");
						sf.price = item.getDouble("Price");
						sf.qty = item.getDouble("Qty");
						sf.amount = item.getDouble("Amount");
						// The numeric discount type indexes the enum's declaration order. A value
						// outside that range throws and is reported as 1002.
						sf.discountType = DiscountType.values()[item.getInt("DiscountType")];
						if (item.get("SalesmanId") == JSONObject.NULL || item.isNull("SalesmanId")){
							sf.salesmanId = 0;
						}
						else {
							sf.salesmanId = item.getLong("SalesmanId");
						}
						if(item.get("SalesmanAmt") == JSONObject.NULL || item.isNull("SalesmanAmt")){
							sf.salesmanAmt = 0.0d;
						}else{
							sf.salesmanAmt = item.getDouble("SalesmanAmt");
						}
						// ReturnQty is checked with isNull alone, so a missing value and a null
						// value both become 0.
						sf.returnQty = item.isNull("ReturnQty") ? 0.0d : item.getDouble("ReturnQty");
						sf.itemName = item.getString("ItemName");
						sf.isDiscount = item.getString("IsDiscount");
						// Each line starts with nothing chosen for return.
						sf.currentReturnQty = 0;
						page.returnItems.add(sf);
					}
					// A missing or null PayFlows list leaves billLines empty.
					if (!bill.isNull("PayFlows")) {
						JSONArray payitems = bill.getJSONArray("PayFlows");
						int paycount = payitems.length();
						for (int i = 0; i < paycount; i++) {
							JSONObject payitem = payitems.getJSONObject(i);
							NotNetPayFlow payFlow = new NotNetPayFlow();
							payFlow.rowNo = payitem.getInt("RowNo");
							payFlow.paymentId = payitem.getLong("PaymentId");
							payFlow.paymentCode = payitem.getString("PaymentCode");
							payFlow.currencyId = payitem.getLong("CurrencyId");
							payFlow.currencyRate = payitem.getDouble("CurrencyRate");
							payFlow.payAmount = payitem.getDouble("PayAmt");
							if (payitem.get("PayCardNo") == JSONObject.NULL || payitem.isNull("PayCardNo")) {
								payFlow.payCardNo = "";
							} else {
								payFlow.payCardNo = payitem.getString("PayCardNo");
							}
							payFlow.paymentName = payitem.getString("PaymentName");
							payFlow.currencyName = payitem.getString("CurrencyName");
							page.billLines.add(payFlow);
						}
					}

					// Sent only after every line and payment has been stored, so the handler sees
					// complete lists.
					page.messageHandler.sendMessage(page.messageHandler.obtainMessage(1000, billNo));
			}
		} catch (JSONException e1) {
			// JSON errors and every other exception are reported the same way: 1002 with the
			// exception's text.
			e1.printStackTrace();
			page.messageHandler.sendMessage(page.messageHandler.obtainMessage(1002, e1.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			page.messageHandler.sendMessage(page.messageHandler.obtainMessage(1002, e.toString()));
		}
	}
}
