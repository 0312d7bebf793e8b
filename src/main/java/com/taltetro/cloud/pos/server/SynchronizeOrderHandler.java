/*
 * Sends a connected client the bill that the main activity has queued for it, as JSON under Bills,
 * then clears that queued bill. The caller is identified by ClientCode, which is split on
 * underscores into tenant, branch and client parts. The tenant and branch parts must equal the
 * TenantCode and BranchCode system parameters, and the client part must be a key in
 * ConnectServerHandler.connectedClients. A bill queued in PosMainActivity.serverBills becomes one
 * object holding the bill header, member info and item lines, with OperType taken from
 * PosMainActivity.serverMessages. If either check fails, handle sets no status and no entity.
 */
package com.taltetro.cloud.pos.server;

import android.text.TextUtils;

import com.http.server.RequestHandler;
import com.http.server.pool.QueryParser;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.posmain.EditMode;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 同步订单信息到外部设备
 * 
 */
public final class SynchronizeOrderHandler implements RequestHandler {

	@Override
	public final void handle(HttpRequest request, HttpResponse response) throws IOException {
		JSONObject bill = new JSONObject();
		JSONArray bills = new JSONArray();

		// These stay empty when ClientCode has fewer parts. Any exception from the split, such as
		// a missing parameter, is only printed, and the empty defaults remain.
		String tenantCode = "";
		String branchCode = "";
		String clientCode = "";

		Map<String, String> params = QueryParser.parseParams(request);
		try {
			// 信息分组
			String pc = params.get("ClientCode");
			String[] wp;

			// For "T1_B2_C3", tenantCode is T1, branchCode B2 and clientCode C3; "T1_B2" leaves
			// clientCode empty.
			wp = pc.split("_");
			if (wp.length > 0) {
				tenantCode = wp[0];
				if (wp.length > 1) {
					branchCode = wp[1];
					if (wp.length > 2) {
						clientCode = wp[2];
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both codes are compared with equals against the stored values, so letter case and
		// spacing must match exactly.
		String tc = PosDatabase.getSysParm("TenantCode", "");
		String bc = PosDatabase.getSysParm("BranchCode", "");
		if (tc.equals(tenantCode) && bc.equals(branchCode)) {
			// 判断当前用户是否是连接用户
			if (ConnectServerHandler.connectedClients.containsKey(clientCode)) {
				// serverBills is keyed by the same client part that was checked against
				// connectedClients, so this is the bill queued for this caller.
				BillInfo serverBill = (BillInfo) PosMainActivity.serverBills
						.get(clientCode);
				// With no queued bill the reply still goes out, with an empty Bills array and Code
				// 0.
				if (serverBill != null) {
					List<SaleFlow> saleFlows = serverBill.saleFlowList;
					TradeInfo customInfo = serverBill.memberInfo;

					JSONObject jBill = new JSONObject();
					JSONArray jSaleflows = new JSONArray();
					JSONObject jSaleFlow = new JSONObject();
					JSONObject jMemberInfo = new JSONObject();

					// All fields share one try, so a JSONException at any step keeps this bill out
					// of Bills, and the reply is sent without it.
					try {
						jSaleFlow.put("BillNo", serverBill.billNo);
						jSaleFlow.put("BillDate", serverBill.billDate);
						jSaleFlow.put("BillType", serverBill.billType.getValue());
						jSaleFlow.put("CardNo", serverBill.tableNum);
						jSaleFlow.put("TableNum", serverBill.tableNum);
						jSaleFlow.put("CustNum", serverBill.custNum);
						jSaleFlow.put("DataFlag", serverBill.dataFlag);
						jSaleFlow.put("Id", serverBill.id);
						jSaleFlow.put("IsPrintKitBill", serverBill.isPrintKitBill);
						jSaleFlow.put("IsTakeAway", serverBill.isTakeAway ? 1 : 0);
						jSaleFlow.put("SaleWay", serverBill.saleWay.getValue());
						jSaleFlow.put("SaleMoney", serverBill.saleMoney);
						jSaleFlow.put("OperId", serverBill.operId);
						jSaleFlow.put("OperDate", serverBill.operDate);
						jSaleFlow.put("OperatorCode",serverBill.operatorCode);
						jSaleFlow.put("PayFlows", serverBill.payFlowList);
						jSaleFlow.put("SourceBillId", serverBill.sourceBillId);
						jSaleFlow.put("SourceBillNo", serverBill.sourceBillNo);
						// JSONObject.put with a null value removes the key, so CusName is absent
						// from the output; ConsumeScore below works the same way.
						jSaleFlow.put("CusName", null);
						jSaleFlow.put("HasReadBill", serverBill.hasReadBill);

						// isSaving is sent as IsPrintAdvancePayBill. An empty value or the literal
						// text "null" becomes "N", and any other value is passed through
						// unchanged.
						if (TextUtils.isEmpty(serverBill.isSaving)
								|| "null".equals(serverBill.isSaving)) {

							jSaleFlow.put("IsPrintAdvancePayBill", "N");
						} else {
							jSaleFlow.put("IsPrintAdvancePayBill",
									serverBill.isSaving);
						}

						// 会员信息
						jMemberInfo.put("AccountScore", customInfo.accountScore);
						jMemberInfo.put("Birthday", customInfo.birthday);
						jMemberInfo.put("CategoryId", customInfo.categoryId);
						jMemberInfo.put("CategoryCode", customInfo.categoryCode);
						jMemberInfo.put("CategoryName", customInfo.categoryName);
						jMemberInfo.put("ConsumeScore", null);
						jMemberInfo.put("MemberCardNo", customInfo.memberCardNo);
						jMemberInfo.put("MemberPhone", customInfo.memberPhone);
						jMemberInfo.put("MemberId", customInfo.id);
						jMemberInfo.put("MemberCode", customInfo.memberCode);
						jMemberInfo.put("MemberName", customInfo.memberName);
						jMemberInfo.put("DiscountRate", customInfo.discountRate);
						jMemberInfo.put("Scheme", customInfo.scheme);
						jMemberInfo.put("RemainScore", customInfo.accountScore);
						jMemberInfo.put("MemberPhone", customInfo.memberPhone);
						jMemberInfo.put("SavingRemainAmt", customInfo.balance);
						jMemberInfo
								.put("IsCountScore", customInfo.isCountScore.hashCode());
						jMemberInfo.put("IsSaving", customInfo.isSaving.hashCode());

						jSaleFlow.put("MemberInfo", jMemberInfo);

						// 菜品信息
						for (int i = 0; i < saleFlows.size(); i++) {
							// One JSON object is built per sale line, in list order, and each
							// keeps its own rowNo as RowNo.
							JSONObject jItem = new JSONObject();
							jItem.put("BakDiscountType",
									saleFlows.get(i).bakDiscountType.getValue());
							jItem.put("BakDiscountType2",
									saleFlows.get(i).bakDiscountType2.getValue());
							jItem.put("BakFlavorAddAmount",saleFlows.get(i).bakFlavorAddAmount2);
							jItem.put("BakSalMoney",saleFlows.get(i).bakSaleMoney);
							jItem.put("BakSalMoney2",saleFlows.get(i).bakSaleMoney2);
							jItem.put("BakSalePrice",saleFlows.get(i).bakSalePrice);
							jItem.put("BakSalePrice2",saleFlows.get(i).bakSalePrice2);
							jItem.put("BillNo", saleFlows.get(i).billNo);
							jItem.put("CategoryId", saleFlows.get(i).categoryId);
							jItem.put("DataFlag", saleFlows.get(i).dataFlag);
							jItem.put("Flag", saleFlows.get(i).flag);
							jItem.put("DiscountType",
									saleFlows.get(i).discountType.getValue());
							jItem.put("FlavorAddAmount",
									saleFlows.get(i).flavorAddAmount);
							jItem.put("FlavorsIds",
									saleFlows.get(i).flavorsIds);
							jItem.put("ImagePath", saleFlows.get(i).pic);
							// These three flags are written only when non-empty, so an empty flag
							// leaves its key out of the item.
							if (!TextUtils.isEmpty(saleFlows.get(i).isDiscounted)) {
								jItem.put("IsDiscounted",
										saleFlows.get(i).isDiscounted.hashCode());
							}

							if (!TextUtils.isEmpty(saleFlows.get(i).isEstimateCleared)) {
								jItem.put(
										"IsEstimateCleared",
										saleFlows.get(i).isEstimateCleared
												.hashCode());
							}

							if (!TextUtils.isEmpty(saleFlows.get(i).isLabelPrint)) {
								jItem.put("IsLabelPrint",
										saleFlows.get(i).isLabelPrint.hashCode());
							}
							jItem.put("IsPrintKitBill",
									saleFlows.get(i).isPrintKitBill);
							jItem.put("ItemCode", saleFlows.get(i).itemCode);
							jItem.put("ItemId", saleFlows.get(i).itemId);
							jItem.put("ItemSaleType", saleFlows.get(i).type);
							jItem.put("ItemName", saleFlows.get(i).itemName);
							jItem.put("ItemSpecName",
									saleFlows.get(i).itemSpecName);
							jItem.put("OriginalPrice",
									saleFlows.get(i).originalPrice);
							jItem.put("PackageDetails",
									saleFlows.get(i).packageDetails);
							jItem.put("PackageDetailsTotalPrice",
									saleFlows.get(i).packageDetailsTotalPrice);
							jItem.put("PackageItemId",
									saleFlows.get(i).packageItemId);
							jItem.put("PackageSaleFlowId",
									saleFlows.get(i).packageSaleFlowId);
							jItem.put("PrinterNo", saleFlows.get(i).printNo);
							jItem.put("RowNo", saleFlows.get(i).rowNo);
							jItem.put("SalePrice", saleFlows.get(i).price);
							jItem.put("SaleMoney", saleFlows.get(i).amount);
							jItem.put("SaleQty", saleFlows.get(i).qty);
							jSaleflows.put(jItem);
						}

						jSaleFlow.put("SaleFlows", jSaleflows);

						jBill.put("Bill", jSaleFlow);
						// 判断当前操作的是新增 OR 放弃
						if ("Delete".equals(PosMainActivity.serverMessages.get("AddOrDelete"))) {
							// Only the exact text Delete under AddOrDelete gives DELETE; any other
							// value, or none, is sent as ADD.
							jBill.put("OperType", EditMode.DELETE.getValue());
						} else {
							jBill.put("OperType", EditMode.ADD.getValue());
						}

						bills.put(jBill);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The envelope is built whether or not a bill was added to Bills.
				try {
					bill.put("Bills", bills);
					bill.put("Code", 0);
					bill.put("Message", "Synchronize Order");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				LogUtil.info("AndServerSynchronizeOrder--->ClientCode=" + clientCode
								+ "--" + bill.toString());
				String jsString = bill.toString();
				response.setStatusCode(HttpStatus.SC_OK);
				response.setEntity(new StringEntity(jsString, "utf-8"));

				// Putting null marks the bill as delivered, so the next request from this client
				// finds no bill and gets an empty Bills array. This runs whether or not the bill
				// made it into Bills.
				PosMainActivity.serverBills.put(clientCode, null);
			}
		}
	}
}
