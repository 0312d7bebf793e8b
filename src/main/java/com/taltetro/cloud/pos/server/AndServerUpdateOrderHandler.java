/*
 * Receives an order change that a client terminal posts as JSON. It rebuilds a BillInfo with its
 * member info and sale-flow rows, then stores that bill in PosMainActivity.serverBills for every
 * other connected client. Depending on OperType, the bill is deleted from or saved to PosDatabase,
 * and the kind of change is recorded in PosMainActivity.serverMessages. An update_pending_action
 * broadcast is then sent through the owning ServerService. Malformed JSON or numbers get status
 * 400, other failures get 500, and success leaves the response status untouched.
 */
package com.taltetro.cloud.pos.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.http.server.RequestHandler;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.posmain.DiscountType;
import com.taltetro.cloud.pos.posmain.EditMode;
import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AndServerUpdateOrderHandler implements RequestHandler {
    private final String logTag;
    /**
     * Reset at the start of each request. It holds the sender's code so the bill is not queued
     * back to the client that sent it.
     */
    private String currentClientCode;
    private ServerService service;

    public AndServerUpdateOrderHandler(ServerService service) {
        this.logTag = "AndServerUpdateOrderHandler------------->";
        this.currentClientCode = "";
        this.service = service;
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response) throws IOException {
        String body = RequestBodyReader.readRequestBody(request);
        BillInfo billInfo = new BillInfo();
        try {
            JSONObject requestJson = new JSONObject(body);
            JSONObject data = requestJson.optJSONObject("Data");
            // For example, "T1_B2_C3" gives C3. With fewer than three parts the code stays empty,
            // and the bill is queued for every connected client.
            String[] clientParts = requestJson.optString("ClientCode").split("_");
            this.currentClientCode = "";
            if (clientParts.length > 2) {
                this.currentClientCode = clientParts[2];
            }

            // data is read without a null check, so a body without a Data object throws
            // NullPointerException, which the generic catch answers with 500.
            billInfo.isPrintKitBill = data.optInt("IsPrintKitBill");
            // optString yields an empty string for a missing field, so a missing SaleWay or
            // BillType throws NumberFormatException and the request gets 400.
            billInfo.saleWay = SaleWay.fromCode(Integer.parseInt(data.optString("SaleWay")));
            billInfo.operId = data.optLong("OperId");
            billInfo.custNum = data.optInt("CustNum");
            billInfo.saleMoney = data.optDouble("SaleMoney");
            billInfo.billDate = data.optString("BillDate");
            billInfo.billType = OrderType.fromCode(Integer.parseInt(data.optString("BillType")));
            String cardNo = data.optString("CardNo");
            // A CardNo equal to the text null, in any letter case, is replaced by the current time
            // in milliseconds, so the bill still gets a table number.
            if ("null".equalsIgnoreCase(cardNo)) {
                cardNo = String.valueOf(System.currentTimeMillis());
            }

            billInfo.tableNum = cardNo;
            billInfo.dataFlag = 1;
            billInfo.billNo = data.optString("BillNo");
            billInfo.operDate = data.optString("OperDate");
            billInfo.operatorCode = data.optString("OperatorCode");
            billInfo.hasReadBill = data.optInt("HasReadBill");
            // IsPrintAdvancePayBill is copied into isSaving unless it is empty or the text null,
            // in which case it defaults to N. OrderListHandler applies the same rule when it sends
            // bills back.
            if (!TextUtils.isEmpty(data.optString("IsPrintAdvancePayBill"))
                    && !"null".equals(data.optString("IsPrintAdvancePayBill"))) {
                billInfo.isSaving = data.optString("IsPrintAdvancePayBill");
            } else {
                billInfo.isSaving = "N";
            }

            // Only the exact string 1 marks take-away. A 0, true or missing field all give false.
            billInfo.isTakeAway = "1".equals(data.optString("IsTakeAway"));
            JSONObject memberJson = data.optJSONObject("MemberInfo");
            if (memberJson != null) {
                TradeInfo memberInfo = new TradeInfo();
                memberInfo.accountScore = memberJson.optInt("AccountScore");
                memberInfo.memberPhone = memberJson.optString("MemberPhone");
                memberInfo.birthday = memberJson.optString("Birthday");
                memberInfo.categoryCode = memberJson.optString("CategoryCode");
                memberInfo.categoryName = memberJson.optString("CategoryName");
                memberInfo.categoryId = memberJson.optLong("CategoryId");
                memberInfo.id = memberJson.optLong("MemberId");
                memberInfo.memberCode = memberJson.optString("MemberCode");
                memberInfo.memberName = memberJson.optString("MemberName");
                // The rate is narrowed to short, so values outside the short range wrap around.
                memberInfo.discountRate = ((short) memberJson.optInt("DiscountRate"));
                memberInfo.scheme = memberJson.optString("Scheme");
                // RemainScore is stored in retryCount here, while OrderListHandler fills
                // RemainScore from accountScore.
                memberInfo.retryCount = memberJson.optInt("RemainScore");
                memberInfo.balance = memberJson.optString("SavingRemainAmt");
                // Flags arrive as character codes and are turned back into one-character strings,
                // so 89 becomes "Y". OrderListHandler reverses this with hashCode, because a
                // one-character String's hashCode equals its char code.
                memberInfo.isCountScore = String.valueOf((char) memberJson.optInt("IsCountScore"));
                memberInfo.isSaving = String.valueOf((char) memberJson.optInt("IsSaving"));
                billInfo.memberInfo = memberInfo;
            }

            billInfo.saleFlowList = new ArrayList();
            ArrayList<SaleFlow> saleFlows = new ArrayList();
            JSONArray saleFlowArray = data.optJSONArray("SaleFlows");
            // A missing SaleFlows array throws NullPointerException here, answered with 500.
            for (int i = 0; i < saleFlowArray.length(); i++) {
                JSONObject flowJson = saleFlowArray.optJSONObject(i);
                SaleFlow saleFlow = new SaleFlow();
                saleFlow.billNo = flowJson.optString("BillNo");
                saleFlow.categoryId = flowJson.optLong("CategoryId");
                saleFlow.dataFlag = flowJson.optInt("DataFlag");
                saleFlow.flag = flowJson.optLong("Flag");
                // DiscountType is looked up by ordinal, so an index outside the enum's range
                // throws and the request gets 500.
                saleFlow.discountType = DiscountType.values()[flowJson.optInt("DiscountType")];
                saleFlow.flavorAddAmount = flowJson.optDouble("FlavorAddAmount");
                saleFlow.flavorsIds = flowJson.optString("FlavorsIds");
                saleFlow.pic = flowJson.optString("ImagePath");
                saleFlow.isDiscounted = String.valueOf((char) flowJson.optInt("IsDiscounted"));
                // Every incoming row gets isDiscount set to Y, whatever the payload says.
                saleFlow.isDiscount = "Y";
                saleFlow.isEstimateCleared = String.valueOf((char) flowJson.optInt("IsEstimateCleared"));
                saleFlow.isLabelPrint = String.valueOf((char) flowJson.optInt("IsLabelPrint"));
                saleFlow.itemCode = flowJson.optString("ItemCode");
                saleFlow.itemId = flowJson.optLong("ItemId");
                saleFlow.type = flowJson.optInt("ItemSaleType");
                saleFlow.itemName = flowJson.optString("ItemName");
                saleFlow.originalPrice = flowJson.optDouble("OriginalPrice");
                saleFlow.isPrintKitBill = flowJson.optString("IsPrintKitBill");
                saleFlow.printNo = flowJson.optString("PrinterNo");
                saleFlow.rowNo = flowJson.optInt("RowNo");
                saleFlow.price = flowJson.optDouble("SalePrice");
                saleFlow.amount = flowJson.optDouble("SaleMoney");
                saleFlow.qty = flowJson.optDouble("SaleQty");
                // Rows take the bill-level CardNo, not a value of their own. When it is the text
                // null, they reuse the table number generated above, so the bill and its rows
                // carry the same value.
                String flowCardNo = data.optString("CardNo");
                if ("null".equalsIgnoreCase(flowCardNo)) {
                    flowCardNo = cardNo;
                }

                saleFlow.tableNum = flowCardNo;
                // The Flag value is also kept as text in time, alongside the numeric flag set
                // earlier.
                saleFlow.time = flowJson.optString("Flag");
                saleFlow.packageItemId = flowJson.optLong("PackageItemId");
                saleFlow.packageSaleFlowId = flowJson.optInt("PackageSaleFlowId");
                saleFlow.itemSpecName = flowJson.optString("ItemSpecName");
                saleFlows.add(saleFlow);
                billInfo.saleFlowList.add(saleFlow);
            }

            int operType = requestJson.optInt("OperType");
            LogUtil.info(new StringBuilder().append(this.logTag).append("=operType=").append(operType).toString());
            Log.i("AndServerUpdateOrderHandler----->", body);
            // hand the bill to every other connected client
            for (int i = 0; i < ConnectServerHandler.connectedClientList.size(); i++) {
                // The same BillInfo instance is stored for each recipient, so a later change to
                // that object is seen under every client key.
                if (!((String) ConnectServerHandler.connectedClientList.get(i)).equals(this.currentClientCode)) {
                    PosMainActivity.serverBills.put((String) ConnectServerHandler.connectedClientList.get(i), billInfo);
                }
            }

            // OperType is compared with EditMode ordinals. Any value other than DELETE's ordinal,
            // including an unexpected one, saves the bill.
            if (operType == EditMode.DELETE.ordinal()) {
                PosDatabase.deleteBillRecords(billInfo.billNo);
                PosMainActivity.serverMessages.put("AddOrDelete", "Delete");
            } else {
                PosDatabase.saveBill(billInfo);
                PosMainActivity.serverMessages.put("AddOrDelete", "Add");
            }

            // The broadcast is sent after the database change, so receivers that react to it run
            // after the bill has been saved or deleted.
            Intent updateIntent = new Intent();
            updateIntent.setAction("update_pending_action");
            this.service.sendBroadcast(updateIntent);
            return;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // Malformed JSON, or a non-numeric SaleWay or BillType, is answered as a client error.
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
            response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Turns any broadcast it receives into an update_pending_action broadcast on the same context.
     */
    public static class UpdatePendingReceiver extends BroadcastReceiver {
        public UpdatePendingReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent updateIntent = new Intent();
            updateIntent.setAction("update_pending_action");
            context.sendBroadcast(updateIntent);
        }
    }
}
