/*
 * Background thread that builds and submits a return bill for the lines marked in the owner's
 * saleFlows, refunded with one payment. It clears and refills the owner's shared returnFlows and
 * payFlows, sends the return lines to the checkgetprice endpoint, and adds a refund pay flow, plus
 * a small-change flow when the refunded amount differs from the bill total. It then commits the
 * whole bill to the commit endpoint. Results reach the UI only through the owner's handler: 1000
 * on success, 1001 when no small-change payment is configured, and 1002 with the exception text on
 * any error.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RefundCommitThread extends Thread {
    final PosSaleReturnByBillNo owner;
	private final CurrencyInfo payment;
	/**
	 * Amount refunded with payment; it is compared with returnBill.saleMoney to decide whether a
	 * change row is needed.
	 */
	private final double amount;
	/**
	 * Stored as the refund row's payCardNo and sent as PayCardNo only when non-empty; it must not
	 * be null, since its length is read.
	 */
	private final String remark;

	RefundCommitThread(PosSaleReturnByBillNo posSaleReturnByBillNo, CurrencyInfo payment1,
                              double amount1, String remark1) {
		this.owner = posSaleReturnByBillNo;
		this.payment = payment1;
		this.amount = amount1;
		this.remark = remark1;
	}

	public final void run() {
		try {
			// Both lists belong to the owner; clearing them first means each run rebuilds them
			// instead of appending to rows left from an earlier run.
			this.owner.returnFlows.clear();
			this.owner.payFlows.clear();

			// 1、预计算价格
			this.owner.returnBill.saleWay = SaleWay.RETURN;
			// Member and source-bill identity are copied from the original sale, so both requests
			// can name the member and the source bill.
			this.owner.returnBill.memberInfo = this.owner.sourceBill.memberInfo;
			this.owner.returnBill.sourceBillId = this.owner.sourceBill.id;
			this.owner.returnBill.sourceBillNo = this.owner.sourceBill.billNo;
			// saleMoney is rebuilt as a running sum of the return lines below, so it becomes
			// negative for positive return quantities and prices.
			this.owner.returnBill.saleMoney = 0D;
			int iRow = 0;
            for (SaleFlow flow : this.owner.saleFlows) {
                // Only lines with a nonzero currentReturnQty become return lines, renumbered 1, 2,
                // ... in list order, so rowNo differs from the source numbering whenever a line is
                // skipped.
                if (flow.currentReturnQty != 0) {
                    iRow++;

                    SaleFlow returnSaleFlow = new SaleFlow();
                    returnSaleFlow.id = flow.id;
                    returnSaleFlow.rowNo = iRow;
                    returnSaleFlow.itemId = flow.itemId;
                    returnSaleFlow.itemCode = flow.itemCode;
                    returnSaleFlow.itemName = flow.itemName;
                    returnSaleFlow.originalPrice = flow.originalPrice;
                    returnSaleFlow.price = flow.price;
                    // The quantity is negated and the amount rounded to 2 places: returning 3 at
                    // price 4.99 gives qty -3 and amount -14.97.
                    returnSaleFlow.qty = -1D * flow.currentReturnQty;
                    returnSaleFlow.amount = CommonUtils.roundDecimal(
                            returnSaleFlow.qty * returnSaleFlow.price, 2);
                    returnSaleFlow.isDiscount = flow.isDiscount;
                    returnSaleFlow.discountType = flow.discountType;
                    returnSaleFlow.salesmanId = flow.salesmanId;
                    // Salesman commission is prorated by the returned share of the original
                    // quantity: 10 on qty 4 with 1 returned gives 10 / 4 * -1 = -2.5; a zero
                    // commission stays zero without dividing.
                    if (flow.salesmanAmt == 0D) {
                        returnSaleFlow.salesmanAmt = 0D;
                    } else {
                        returnSaleFlow.salesmanAmt = CommonUtils
                                .roundDecimal(
                                        flow.salesmanAmt / flow.qty
                                                * returnSaleFlow.qty, 2);
                        CommonUtils.logDebug("", "SalesmanAmt: %f",
                                returnSaleFlow.salesmanAmt);
                    }
                    returnSaleFlow.categoryId = flow.categoryId;
                    this.owner.returnFlows.add(returnSaleFlow);
                    // Rounding after each addition keeps the running total at 2 decimals.
                    this.owner.returnBill.saleMoney = CommonUtils.roundDecimal(this.owner.returnBill.saleMoney + returnSaleFlow.amount, 2);
                }
            }

			// First request: the return lines alone, with item ids as hex strings; only whether
			// its response is null is used, and its content is not read.
			JSONObject requestObject = new JSONObject();
			JSONArray billFlowArray = new JSONArray();
			iRow = 0;
            for (SaleFlow billFlow : this.owner.returnFlows) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("RowNo", billFlow.rowNo);
                itemObject.put("HexItemId",
                        java.lang.Long.toHexString(billFlow.itemId));
                itemObject.put("ItemCode", billFlow.itemCode);
                itemObject.put("OriginalPrice", billFlow.originalPrice);
                itemObject.put("Price", billFlow.price);
                itemObject.put("Qty", billFlow.qty);
                itemObject.put("Amount", billFlow.amount);
                itemObject.put("DiscountType", billFlow.discountType.ordinal());
                itemObject.put("SalesmanId", billFlow.salesmanId);
                itemObject.put("SalesmanAmt", billFlow.salesmanAmt);
                // Lines are put at explicit indexes 0, 1, ... in iteration order.
                billFlowArray.put(iRow, itemObject);
                iRow++;
            }

			// Tenant and session fields are built from the activity's cloudUtil and repeated in
			// both requests.
			requestObject.put("AppName", this.owner.activity.cloudUtil.AppName());
			requestObject.put("PKV", this.owner.activity.cloudUtil.PKV());
			requestObject.put("TenantCode", this.owner.activity.cloudUtil.RequestTenantCode());
			requestObject.put("SessionKey", this.owner.activity.cloudUtil.RequestSessionKey());

			requestObject.put("SaleWay", SaleWay.RETURN.getCode());
			// The member id is sent only when nonzero; sourceBill.memberInfo must be non-null
			// here.
			if (this.owner.sourceBill.memberInfo.id != 0)
				requestObject.put("HexMemberId",
						java.lang.Long.toHexString(this.owner.sourceBill.memberInfo.id));
			requestObject.put("SaleFlows", billFlowArray);

			JSONObject responseObject = HttpApi.requestWithTenant(this.owner.getContext(),
					"api/clientbill/checkgetprice", requestObject,
					this.owner.handler);
			// A null response ends the run before any pay flow is built, and this class posts no
			// handler message for it.
			if (responseObject == null) {
				return;
			}

			// 2、记录交易流水
			// 1）退款记录
			NotNetPayFlow returnPayFlow = new NotNetPayFlow();
			// Row 1 is the refund itself, carrying the chosen payment's and currency's fields and
			// the full refunded amount.
			returnPayFlow.rowNo = 1;
			returnPayFlow.payFlag = ChangeType.Pay.ordinal();
			returnPayFlow.paymentId = payment.id;
			returnPayFlow.paymentCode = payment.code;
			returnPayFlow.paymentName = payment.name;
			returnPayFlow.currencyId = payment.currencyId;
			returnPayFlow.currencyCode = payment.currencyCode;
			returnPayFlow.currencyName = payment.currencyName;
			returnPayFlow.currencyRate = payment.currencyRate;
			returnPayFlow.payAmount = amount;
			returnPayFlow.changeAmount = 0D;
			returnPayFlow.payCardNo = remark;
			this.owner.payFlows.add(returnPayFlow);
			// 2）找零记录
			if (this.owner.returnBill.saleMoney != amount) {
				// 获取小数币种
				CurrencyInfo currencySmallChange = PosDatabase
						.queryPaymentByCode(PaymentType.SmallChange.getCode());
				// A change row is added whenever saleMoney differs from amount under exact double
				// comparison; if no small-change payment is configured, the run stops with 1001,
				// leaving the refund row in payFlows.
				if (currencySmallChange == null) {
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = this.owner.getContext().getString(R.string.pospay_Message1004);
                    this.owner.handler.sendMessage(msg);
					return;
				}

				NotNetPayFlow changePayFlow = new NotNetPayFlow();

				changePayFlow.rowNo = 2;
				changePayFlow.payFlag = ChangeType.Odd.ordinal();
				changePayFlow.paymentId = currencySmallChange.id;
				changePayFlow.paymentCode = currencySmallChange.code;
				changePayFlow.paymentName = currencySmallChange.name;
				changePayFlow.currencyId = currencySmallChange.currencyId;
				changePayFlow.currencyCode = currencySmallChange.currencyCode;
				changePayFlow.currencyName = currencySmallChange.currencyName;
				changePayFlow.currencyRate = 1.0;
				// Row 2 holds the difference: saleMoney -20.00 with amount -19.90 gives -20.00 -
				// (-19.90) = -0.10, and its rate is fixed at 1.0.
				changePayFlow.payAmount = this.owner.returnBill.saleMoney
                        - amount;
				changePayFlow.changeAmount = 0D;
                changePayFlow.payCardNo = "";
                this.owner.payFlows.add(changePayFlow);
            }

			// 3、提交退单
			requestObject = new JSONObject();
            // Second request wraps the full bill under Bill: header fields, then the return lines,
            // then the pay flows.
            JSONObject submitObject = new JSONObject();
			billFlowArray = new JSONArray();
			JSONArray payFlowArray = new JSONArray();
			// The new bill number comes from the activity; the original sale's number goes in
			// SourceBillNo.
			submitObject.put("BillNo", this.owner.activity.billNo);
			submitObject.put("ClientCode",
					PosDatabase.getSysParm("ClientCode", ""));
			submitObject.put("SaleWay", SaleWay.RETURN.getCode());
			submitObject.put("SaleMoney", this.owner.returnBill.saleMoney);
			if (this.owner.returnBill.memberInfo.id != 0)
				submitObject.put("HexMemberId",
						java.lang.Long.toHexString(this.owner.returnBill.memberInfo.id));
			submitObject.put("SourceHexId",
					java.lang.Long.toHexString(this.owner.returnBill.sourceBillId));
			submitObject.put("SourceBillNo", this.owner.returnBill.sourceBillNo);
			iRow = 0;
            for (SaleFlow billFlow : this.owner.returnFlows) {
                JSONObject billObject = new JSONObject();
                billObject.put("HexId", java.lang.Long.toHexString(billFlow.id));
                // Each line also carries its source line's id as HexId; RowNo is recomputed from
                // the loop index, which equals rowNo because the list was numbered the same way.
                billObject.put("RowNo", iRow + 1);
                billObject.put("HexItemId",
                        java.lang.Long.toHexString(billFlow.itemId));
                billObject.put("ItemCode", billFlow.itemCode);
                billObject.put("OriginalPrice", billFlow.originalPrice);
                billObject.put("Price", billFlow.price);
                billObject.put("Qty", billFlow.qty);
                billObject.put("Amount", billFlow.amount);
                billObject.put("DiscountType", billFlow.discountType.ordinal());
                // Salesman fields are left out here when zero, whereas the first request always
                // sent them.
                if (billFlow.salesmanId != 0)
                    billObject.put("SalesmanId", billFlow.salesmanId);
                if (billFlow.salesmanAmt != 0)
                    billObject.put("SalesmanAmt", billFlow.salesmanAmt);
                billFlowArray.put(iRow, billObject);
                iRow++;
            }
			submitObject.put("SaleFlows", billFlowArray);

			iRow = 0;
            for (NotNetPayFlow payFlow : this.owner.payFlows) {
                JSONObject billObject = new JSONObject();
                billObject.put("RowNo", payFlow.rowNo);
                billObject.put("PayFlag", payFlow.payFlag);
                billObject.put("PaymentId", payFlow.paymentId);
                billObject.put("CurrencyId", payFlow.currencyId);
                billObject.put("CurrencyRate", payFlow.currencyRate);
                // The card number is sent only when non-empty, so the change row, whose payCardNo
                // is empty, never carries one.
                if (payFlow.payCardNo.length() > 0)
                    billObject.put("PayCardNo", payFlow.payCardNo);
                billObject.put("PayAmt", payFlow.payAmount);
                payFlowArray.put(iRow, billObject);
                iRow++;
            }
			submitObject.put("PayFlows", payFlowArray);
			requestObject.put("AppName", this.owner.activity.cloudUtil.AppName());
			requestObject.put("PKV", this.owner.activity.cloudUtil.PKV());
			requestObject.put("TenantCode", this.owner.activity.cloudUtil.RequestTenantCode());
			requestObject.put("SessionKey", this.owner.activity.cloudUtil.RequestSessionKey());
			requestObject.put("Bill", submitObject);

			responseObject = HttpApi.requestWithTenant(this.owner.getContext(),
					"api/clientbill/commit", requestObject, this.owner.handler);
			if (responseObject == null) {
				return;
			}

			// 读取操作日期
			this.owner.returnBill.operDate = responseObject.getString("OperDate");

			//记录操作日志
			LogUtil.saveOperationLog("退货", this.owner.activity.billNo, "",
					this.owner.returnBill.saleMoney, 0, this.owner.returnBill.memberInfo.name, "按单退货", "");

            // Success is posted only after the server returned OperDate and the log entry was
            // written; a missing OperDate makes getString throw JSONException, which is reported
            // as 1002.
            Message msg = new Message();
            msg.what = 1000;
            this.owner.handler.sendMessage(msg);
        }
        catch (JSONException e2) {
            e2.printStackTrace();
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e2.toString();
            this.owner.handler.sendMessage(msg);

        }
        catch (Exception e33) {
            e33.printStackTrace();
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e33.toString();
            this.owner.handler.sendMessage(msg);
        }
    }
}
