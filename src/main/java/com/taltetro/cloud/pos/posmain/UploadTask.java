/*
 * Builds the commit request for one stored bill and posts it to api/clientbill/offcommit from a
 * worker thread. The header, the sale rows and the payment rows loaded through NotNetDao become
 * one BillList entry. That entry is wrapped with the app and session values from the activity's
 * cloudUtil. The response decides whether the bill is marked C or Y locally and which code goes to
 * the dialog's handler. Any exception becomes code 1002 with its text.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.text.TextUtils;

import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.HttpApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadTask implements Runnable {
	UploadTask(ReturnByBillDialog dialog, BillHeader bill) {
		super();
		this.dialog = dialog;
		this.bill = bill;
	}

	private final ReturnByBillDialog dialog;
	private final BillHeader bill;

	@Override
	public final void run() {
		Boolean bQueryBill = false;
		String isTransfer = bill.billNo;
		try {

			JSONObject orderReq = new JSONObject();
			JSONArray billArr = new JSONArray();
			JSONObject orderObj = new JSONObject();
			JSONArray saleFlowArr = new JSONArray();
			JSONArray payFlowArr = new JSONArray();
			ArrayList<NotNetPayFlow> payFlows = new ArrayList();
			NotNetDao.loadPayFlows(payFlows, bill.billNo);
			ArrayList<SaleFlow> saleFlows = new ArrayList();
			NotNetDao.loadSaleFlows(saleFlows, bill.billNo);
			if (bQueryBill)
				orderObj.put("BillNo", isTransfer);
			orderObj.put("BillNo", bill.billNo);
			orderObj.put("ClientCode", bill.clientCode);
			orderObj.put("SaleWay", bill.saleWay);
			orderObj.put("SaleMoney", bill.saleMoney);
			// Optional header fields are sent only when non-empty. IsTakeAway is sent only for 0
			// or 1; any other value leaves the key out.
			if (!TextUtils.isEmpty(bill.hexMemberId))
				orderObj.put("HexMemberId", bill.hexMemberId);
			if (!TextUtils.isEmpty(bill.sourceHexId)) {
				orderObj.put("SourceHexId", bill.sourceHexId);
			}
			if (!TextUtils.isEmpty(bill.sourceBillNo)) {
				orderObj.put("SourceBillNo", bill.sourceBillNo);
			}
			if (!TextUtils.isEmpty(bill.cardNo)) {
				orderObj.put("CardNo", bill.cardNo);
			}
			if (bill.isTakeAway == 0) {
				orderObj.put("IsTakeAway", false);
			}
			if (bill.isTakeAway == 1) {
				orderObj.put("IsTakeAway", true);
			}
			int row = 0;
			for (SaleFlow item : saleFlows) {
				JSONObject saleFlowObj = new JSONObject();
				// Sale rows are numbered from 1, so a stored rowNo of 0 is sent as 1, while
				// payment rows keep their stored numbers. Item ids go as lowercase hex, so 255
				// becomes ff.
				saleFlowObj.put("RowNo", item.rowNo + 1);
				saleFlowObj.put("HexItemId", Long.toHexString(item.itemId));
				saleFlowObj.put("ItemCode", item.itemCode);
				saleFlowObj.put("OriginalPrice", item.originalPrice);
				saleFlowObj.put("Price", item.price);
				saleFlowObj.put("Qty", item.qty);
				saleFlowObj.put("Amount", item.amount);
				saleFlowObj.put("DiscountType", item.discountType.ordinal());
				if (item.salesmanId != 0)
					saleFlowObj.put("SalesmanId", item.salesmanId);
				saleFlowObj.put("FlavorAddAmount", item.flavorAddAmount);
				JSONArray flavorArray = new JSONArray();
				if (item.flavorList != null) {
					for (CartItem flavor : item.flavorList) {
						JSONObject flavorObj = new JSONObject();
						flavorObj.put("HexId", Long.toHexString(flavor.id));
						flavorObj.put("Name", flavor.name);
						flavorObj.put("Price", flavor.price);
						flavorArray.put(flavorObj);
					}
				}
				// FlavorList is put after the package details, so that key always ends up holding
				// the flavors built in this loop.
				this.dialog.activity.appendPackageDetails(item, saleFlowObj);
				saleFlowObj.put("FlavorList", flavorArray);
				// row always equals the array's current length here, so put(row, ...) appends.
				saleFlowArr.put(row, saleFlowObj);
				row++;
			}
			orderObj.put("SaleFlows", saleFlowArr);

			row = 0;
			for (NotNetPayFlow item : payFlows) {
				// 跳过金额为零的找零记录
				if (item.payAmount != 0 || item.payFlag != ChangeType.SmallChange.ordinal()) {
					JSONObject payFlowObj = new JSONObject();
					payFlowObj.put("RowNo", item.rowNo);
					payFlowObj.put("PayFlag", item.payFlag);
					payFlowObj.put("PaymentId", item.paymentId);
					payFlowObj.put("PaymentName", item.paymentName);
					payFlowObj.put("PaymentCode", item.paymentCode);
					payFlowObj.put("CurrencyId", item.currencyId);
					payFlowObj.put("CurrencyRate", item.currencyRate);
					// SCO payments carry their sequence as PayScore. Both payCardNo and remark
					// must be non-null, because their lengths are read.
					if (item.paymentCode.equals("SCO")) {
						payFlowObj.put("PayScore", item.sequence);
						payFlowObj.put("PayCardNo", item.payCardNo);
					}
					if (item.payCardNo.length() > 0)
						payFlowObj.put("PayCardNo", item.payCardNo);
					if (item.remark.length() > 0)
						payFlowObj.put("PayOrderNo", item.remark);
					// PayAmt is net of change: paying 100 with 20 change sends 80.
					if (item.changeAmount != 0)
						payFlowObj.put("PayAmt", item.payAmount - item.changeAmount);
					else
						payFlowObj.put("PayAmt", item.payAmount);
					payFlowArr.put(row, payFlowObj);
					row++;
				}
			}
			orderObj.put("PayFlows", payFlowArr);
			billArr.put(orderObj);

			orderReq.put("AppName", this.dialog.activity.cloudUtil.AppName());
			orderReq.put("PKV", this.dialog.activity.cloudUtil.PKV());
			orderReq.put("TenantCode", this.dialog.activity.cloudUtil.RequestTenantCode());
			orderReq.put("SessionKey", this.dialog.activity.cloudUtil.RequestSessionKey());
			orderReq.put("BillList", billArr);
			// On a null response this method sends no message of its own; HttpApi is given the
			// dialog's handler.
			JSONObject jObj = HttpApi.requestWithTenant(dialog.context, "api/clientbill/offcommit", orderReq, this.dialog.handler);
			if (jObj == null)
				return;
			// A missing ReturnBillCommitStatus key makes getString throw, which ends in code 1002.
			// Status 1 marks the bill C and sends 5000. Any other status marks it Y and sends
			// 1000.
			if(jObj.getString("ReturnBillCommitStatus").equals("1")){
				NotNetDao.updateDone("C", bill.billNo);
				Message msg = Message.obtain();
				msg.what = 5000;
				dialog.handler.sendMessage(msg);
			}else {
				NotNetDao.updateDone("Y", bill.billNo);
				Message msg = this.dialog.handler.obtainMessage();
				msg.what = 1000;
				this.dialog.handler.sendMessage(msg);
			}
			return;
		} catch (JSONException e) {
			Message msg = this.dialog.handler.obtainMessage();
			msg.what = 1002;
			msg.obj = e.toString();
			this.dialog.handler.sendMessage(msg);
		} catch (Exception exception) {
			Message msg = this.dialog.handler.obtainMessage();
			msg.what = 1002;
			msg.obj = exception.toString();
			this.dialog.handler.sendMessage(msg);
		}
	}
}
