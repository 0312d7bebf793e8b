/*
 * Answers a client's request for the current order list. It loads bills from
 * PosDatabase.queryUnsettledBills and serializes each one, with its member info and sale flows,
 * under the JSON field names that AndServerUpdateOrderHandler reads. Each bill is wrapped as an
 * ADD operation. The reply is always status 200 with a UTF-8 JSON object holding Bills, Code 0 and
 * a message, so an empty or null bill list gives an empty Bills array. A bill whose serialization
 * throws JSONException is left out, and the rest are still sent.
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
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderListHandler implements RequestHandler {
    public OrderListHandler() {
        super();
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response) throws IOException {
        Map params = QueryParser.parseParams(request);
        try {
            String[] clientParts = ((String) params.get("ClientCode")).split("_");
            if (clientParts.length > 0 && clientParts.length > 1) {
                int partCount = clientParts.length;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        new ArrayList();
        List bills = PosDatabase.queryUnsettledBills();
        JSONObject result = new JSONObject();
        JSONArray billArray = new JSONArray();
        if (bills != null && bills.size() != 0) {
            for (int i = 0; i < bills.size(); ++i) {
                BillInfo bill = (BillInfo) bills.get(i);
                // Each bill is expected to carry non-null memberInfo, flag strings and discount
                // types, since their fields are read without checks.
                List saleFlows = bill.saleFlowList;
                TradeInfo memberInfo = bill.memberInfo;
                JSONObject billEntry = new JSONObject();
                JSONArray flowArray = new JSONArray();
                JSONObject billJson = new JSONObject();
                JSONObject memberJson = new JSONObject();
                try {
                    billJson.put("BillNo", bill.billNo);
                    billJson.put("BillDate", bill.billDate);
                    // Enums are sent as their codes, which OrderType.fromCode and SaleWay.fromCode
                    // turn back into values when a bill is posted to the update handler.
                    billJson.put("BillType", bill.billType.getCode());
                    // CardNo and TableNum both carry tableNum, because the update handler stores
                    // an incoming CardNo as the table number.
                    billJson.put("CardNo", bill.tableNum);
                    billJson.put("TableNum", bill.tableNum);
                    billJson.put("CustNum", bill.custNum);
                    billJson.put("DataFlag", bill.dataFlag);
                    billJson.put("Id", bill.id);
                    billJson.put("IsPrintKitBill", bill.isPrintKitBill);
                    // Sent as 1 or 0, since the update handler treats only the string 1 as
                    // take-away.
                    int takeAway = bill.isTakeAway ? 1 : 0;
                    billJson.put("IsTakeAway", takeAway);
                    billJson.put("SaleWay", bill.saleWay.getCode());
                    billJson.put("SaleMoney", bill.saleMoney);
                    billJson.put("OperId", bill.operId);
                    billJson.put("OperDate", bill.operDate);
                    billJson.put("OperatorCode", bill.operatorCode);
                    billJson.put("PayFlows", bill.payFlowList);
                    billJson.put("SourceBillId", bill.sourceBillId);
                    billJson.put("SourceBillNo", bill.sourceBillNo);
                    // In org.json, putting null removes the key, so CusName never appears in the
                    // output. The same holds for ConsumeScore below.
                    billJson.put("CusName", null);
                    billJson.put("HasReadBill", bill.hasReadBill);
                    if (!TextUtils.isEmpty(bill.isSaving) && !"null".equals(bill.isSaving)) {
                        billJson.put("IsPrintAdvancePayBill", bill.isSaving);
                    } else {
                        billJson.put("IsPrintAdvancePayBill", "N");
                    }

                    memberJson.put("AccountScore", memberInfo.accountScore);
                    memberJson.put("Birthday", memberInfo.birthday);
                    memberJson.put("CategoryId", memberInfo.categoryId);
                    memberJson.put("CategoryCode", memberInfo.categoryCode);
                    memberJson.put("CategoryName", memberInfo.categoryName);
                    memberJson.put("ConsumeScore", null);
                    memberJson.put("MemberCardNo", memberInfo.memberCardNo);
                    memberJson.put("MemberPhone", memberInfo.memberPhone);
                    memberJson.put("MemberId", memberInfo.id);
                    memberJson.put("MemberCode", memberInfo.memberCode);
                    memberJson.put("MemberName", memberInfo.memberName);
                    memberJson.put("DiscountRate", memberInfo.discountRate);
                    memberJson.put("Scheme", memberInfo.scheme);
                    // RemainScore is filled from accountScore, the same source as AccountScore.
                    memberJson.put("RemainScore", memberInfo.accountScore);
                    memberJson.put("MemberPhone", memberInfo.memberPhone);
                    memberJson.put("SavingRemainAmt", memberInfo.balance);
                    // The hashCode of a one-character string equals its char code, so "Y" is sent
                    // as 89. That is the form the update handler casts back with (char).
                    memberJson.put("IsCountScore", memberInfo.isCountScore.hashCode());
                    memberJson.put("IsSaving", memberInfo.isSaving.hashCode());
                    billJson.put("MemberInfo", memberJson);
                    // Rows are written in saleFlowList order, each with both its current and its
                    // Bak price and discount values.
                    for (int j = 0; j < saleFlows.size(); ++j) {
                        JSONObject flowJson = new JSONObject();
                        flowJson.put("BakDiscountType", ((SaleFlow) saleFlows.get(j)).bakDiscountType.getCode());
                        flowJson.put("BakDiscountType2", ((SaleFlow) saleFlows.get(j)).bakDiscountType2.getCode());
                        flowJson.put("BakFlavorAddAmount", ((SaleFlow) saleFlows.get(j)).bakFlavorAddAmount2);
                        flowJson.put("BakSalMoney", ((SaleFlow) saleFlows.get(j)).bakSaleMoney);
                        flowJson.put("BakSalMoney2", ((SaleFlow) saleFlows.get(j)).bakSaleMoney2);
                        flowJson.put("BakSalePrice", ((SaleFlow) saleFlows.get(j)).bakSalePrice);
                        flowJson.put("BakSalePrice2", ((SaleFlow) saleFlows.get(j)).bakSalePrice2);
                        flowJson.put("BillNo", ((SaleFlow) saleFlows.get(j)).billNo);
                        flowJson.put("CategoryId", ((SaleFlow) saleFlows.get(j)).categoryId);
                        flowJson.put("DataFlag", ((SaleFlow) saleFlows.get(j)).dataFlag);
                        flowJson.put("Flag", ((SaleFlow) saleFlows.get(j)).flag);
                        flowJson.put("DiscountType", ((SaleFlow) saleFlows.get(j)).discountType.getCode());
                        flowJson.put("FlavorAddAmount", ((SaleFlow) saleFlows.get(j)).flavorAddAmount);
                        flowJson.put("FlavorsIds", ((SaleFlow) saleFlows.get(j)).flavorsIds);
                        flowJson.put("ImagePath", ((SaleFlow) saleFlows.get(j)).pic);
                        // These flags use the same character-code encoding as the member flags.
                        flowJson.put("IsDiscounted", ((SaleFlow) saleFlows.get(j)).isDiscounted.hashCode());
                        flowJson.put("IsEstimateCleared", ((SaleFlow) saleFlows.get(j)).isEstimateCleared.hashCode());
                        flowJson.put("IsLabelPrint", ((SaleFlow) saleFlows.get(j)).isLabelPrint.hashCode());
                        flowJson.put("IsPrintKitBill", ((SaleFlow) saleFlows.get(j)).isPrintKitBill);
                        flowJson.put("ItemCode", ((SaleFlow) saleFlows.get(j)).itemCode);
                        flowJson.put("ItemId", ((SaleFlow) saleFlows.get(j)).itemId);
                        flowJson.put("ItemSaleType", ((SaleFlow) saleFlows.get(j)).type);
                        flowJson.put("ItemName", ((SaleFlow) saleFlows.get(j)).itemName);
                        flowJson.put("ItemSpecName", ((SaleFlow) saleFlows.get(j)).itemSpecName);
                        flowJson.put("OriginalPrice", ((SaleFlow) saleFlows.get(j)).originalPrice);
                        flowJson.put("PackageDetails", ((SaleFlow) saleFlows.get(j)).packageDetails);
                        flowJson.put("PackageDetailsTotalPrice", ((SaleFlow) saleFlows.get(j)).packageDetailsTotalPrice);
                        flowJson.put("PackageItemId", ((SaleFlow) saleFlows.get(j)).packageItemId);
                        flowJson.put("PackageSaleFlowId", ((SaleFlow) saleFlows.get(j)).packageSaleFlowId);
                        flowJson.put("PrinterNo", ((SaleFlow) saleFlows.get(j)).printNo);
                        flowJson.put("RowNo", ((SaleFlow) saleFlows.get(j)).rowNo);
                        // A NaN or infinite price, money or quantity makes put throw
                        // JSONException, which drops this whole bill.
                        flowJson.put("SalePrice", ((SaleFlow) saleFlows.get(j)).price);
                        flowJson.put("SaleMoney", ((SaleFlow) saleFlows.get(j)).amount);
                        flowJson.put("SaleQty", ((SaleFlow) saleFlows.get(j)).qty);
                        flowArray.put(flowJson);
                    }

                    billJson.put("SaleFlows", flowArray);
                    billEntry.put("Bill", billJson);
                    // Every bill is tagged with the ADD code, so the full list is sent as
                    // additions.
                    billEntry.put("OperType", EditMode.ADD.getCode());
                    billArray.put(billEntry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            result.put("Bills", billArray);
            // Code 0 is sent even when no bills were found.
            result.put("Code", 0);
            result.put("Message", "All BillInfo JSON Data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.info(new StringBuilder("AndServerOrderHandler\u8ba9\u526f\u6536\u94f6\u7b2c\u4e00\u6b21\u83b7\u53d6\u6240\u6709\u8ba2\u5355\uff1a").append(result.toString()).toString());
        String responseText = result.toString();
        // The status is 200 whether or not some bills were dropped.
        response.setStatusCode(HttpStatus.SC_OK);
        StringEntity entity = new StringEntity(responseText, "utf-8");
        response.setEntity(entity);
    }
}
