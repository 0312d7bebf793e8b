/*
 * Processes local-server results by msg.what: 999 carries the order list, 998 the table list, and
 * 1001 a text shown as a toast. Orders and tables are handled only when the AsClient parameter is
 * not "0". A reply containing "Exception" counts as a lost link: the owner's flags flip,
 * isConnectLocalService is saved as "1" and a reconnect starts. Otherwise the JSON goes into
 * PosDatabase and the next step is chained: orders lead to fetchTables, tables to an order sync
 * thread. The owner's flags, orderThread, callbackHandler and context are shared with
 * LocalServiceClient.
 */
package com.taltetro.cloud.pos.util;

import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.posmain.DiscountType;
import com.taltetro.cloud.pos.posmain.EditMode;
import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.PosMainActivity;
import com.taltetro.cloud.pos.posmain.SaleWay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServerMessageHandler extends Handler {


    /**
     * Client whose flags, threads and handlers this class reads and changes; on the order path its
     * context is cast to PosMainActivity.
     */
    final LocalServiceClient owner;
    ServerMessageHandler(LocalServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        String resultString;
        JSONObject jSONObject;
        JSONArray ordersArray;
        switch (msg.what){
            // Order list, read as {"Bills":[{"OperType":n,"Bill":{header fields, optional
            // MemberInfo, "SaleFlows":[...]}}]}.
            case 999:
                //订单
                if (PosDatabase.getSysParm("AsClient", "0").equals("0")) {
                    // AsClient defaults to "0" when unset, so a device not set as a client ignores
                    // order replies.
                    break;
                }
                // msg.obj must be non-null; any text containing "Exception", even inside otherwise
                // valid JSON, takes the failure path.
                resultString = msg.obj.toString();
                if (resultString.contains("Exception")) {
                    //连接本地服务有异常,自动重新连接
                    owner.setCanSyncTable(true);
                    // On failure table sync is allowed and order sync is blocked; a successful
                    // reply sets the reverse.
                    owner.setCanSyncOrder(false);
                    try {
                        // Saved as "1" here and as "0" on the success path.
                        PosDatabase.saveSysParm("isConnectLocalService", "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // reconnectLocalService starts a loop only if none is held, so repeated
                    // failures do not stack threads.
                    owner.reconnectLocalService(owner.callbackHandler);
                } else {
                    owner.setCanSyncTable(false);
                    owner.setCanSyncOrder(true);
                    try {
                        PosDatabase.saveSysParm("isConnectLocalService", "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        jSONObject = new JSONObject(resultString);
                        // getJSONArray throws if Bills is missing, which lands in the
                        // JSONException catch; bills are stored one by one, so those handled
                        // before a later failure stay stored.
                        ordersArray = jSONObject.getJSONArray("Bills");
                        for (int i = 0; i < ordersArray.length(); i++) {
                            LogUtil.info("LocalServiceData---------------->jsonArray.length()=" + ordersArray.length());
                            LogUtil.info("LocalServiceData---------------->第一次获取所有订单数据...");
                            BillInfo billInfo = new BillInfo();
                            JSONObject orderObject = ordersArray.getJSONObject(i);
                            JSONObject jSONObject11 = orderObject.getJSONObject("Bill");
                            billInfo.billDate = jSONObject11.optString("BillDate");
                            billInfo.billNo = jSONObject11.optString("BillNo");
                            // BillType and SaleWay arrive as numeric strings; if absent, optString
                            // gives "" and parseInt throws NumberFormatException, which the
                            // generic catch handles by blocking order sync.
                            billInfo.billType = OrderType.fromCode(Integer.parseInt(jSONObject11.optString("BillType")));
                            String optString = jSONObject11.optString("CardNo");
                            billInfo.custNum = jSONObject11.optInt("CustNum");
                            billInfo.hasReadBill = jSONObject11.optInt("HasReadBill");

                            // Only the literal text "null" is replaced, by the current time in
                            // milliseconds as a string; an empty CardNo stays empty.
                            String cardNo = "null".equalsIgnoreCase(optString) ? String.valueOf(System.currentTimeMillis()) : optString;
                            billInfo.cardNo = cardNo;
                            // Every received bill is stored with dataFlag 1.
                            billInfo.dataFlag = 1;
                            billInfo.isPrintKitBill = jSONObject11.optInt("IsPrintKitBill");
                            // Only the string "1" means take-away; a missing field or any other
                            // value gives false.
                            billInfo.isTakeAway = "1".equals(jSONObject11.optString("IsTakeAway"));
                            billInfo.saleWay = SaleWay.fromCode(Integer.parseInt(jSONObject11.optString("SaleWay")));
                            billInfo.saleMoney = jSONObject11.optDouble("SaleMoney");
                            billInfo.operId = jSONObject11.optLong("OperId");
                            billInfo.operDate = jSONObject11.optString("OperDate");
                            billInfo.operatorCode = jSONObject11.optString("OperatorCode");
                            TradeInfo tradeInfo = new TradeInfo();
                            // Without MemberInfo the bill keeps the memberInfo that BillInfo
                            // starts with, and tradeInfo is discarded.
                            JSONObject memberObject = jSONObject11.optJSONObject("MemberInfo");
                            if (memberObject != null) {
                                tradeInfo.accountScore = memberObject.optInt("AccountScore");
                                tradeInfo.birthday = memberObject.optString("Birthday");
                                tradeInfo.categoryCode = memberObject.optString("CategoryCode");
                                tradeInfo.categoryId = memberObject.optLong("CategoryId");
                                tradeInfo.categoryName = memberObject.optString("CategoryName");
                                tradeInfo.id = memberObject.optLong("MemberId");
                                tradeInfo.memberCode = memberObject.optString("MemberCode");
                                tradeInfo.memberName = memberObject.optString("MemberName");
                                tradeInfo.memberPhone = memberObject.optString("MemberPhone");
                                tradeInfo.discountRate = (short) memberObject.optInt("DiscountRate");
                                tradeInfo.scheme = memberObject.optString("Scheme");
                                // Yes/no flags arrive as character codes: 89 becomes "Y", 78
                                // becomes "N", and a missing field gives the NUL character.
                                // buildOrderJson sends these as the first character of the string.
                                tradeInfo.isCountScore = String.valueOf((char) memberObject.optInt("IsCountScore"));
                                tradeInfo.isSaving = String.valueOf((char) memberObject.optInt("IsSaving"));
                                billInfo.memberInfo = tradeInfo;
                            }
                            // A fresh list replaces any default; flows are gathered in a local
                            // list and added in one step after the loop.
                            billInfo.saleFlowList = new ArrayList();
                            ArrayList arrayList = new ArrayList();
                            JSONArray flowsArray = jSONObject11.getJSONArray("SaleFlows");
                            for (int j = 0; j < flowsArray.length(); j++) {
                                SaleFlow saleFlow = new SaleFlow();
                                JSONObject flowObject = flowsArray.optJSONObject(j);
                                saleFlow.billNo = flowObject.optString("BillNo");
                                saleFlow.categoryId = flowObject.optLong("CategoryId");
                                saleFlow.dataFlag = flowObject.optInt("DataFlag");
                                saleFlow.flag = flowObject.optLong("Flag");
                                // DiscountType is read as an ordinal index: a missing field gives
                                // 0, the first constant, and a value outside the enum throws
                                // ArrayIndexOutOfBoundsException, which the generic catch handles.
                                saleFlow.discountType = DiscountType.values()[flowObject.optInt("DiscountType")];
                                saleFlow.flavorAddAmount = flowObject.optDouble("FlavorAddAmount");
                                saleFlow.flavorsIds = flowObject.optString("FlavorsIds");
                                saleFlow.pic = flowObject.optString("ImagePath");
                                saleFlow.isDiscounted = String.valueOf((char) flowObject.optInt("IsDiscounted"));
                                // isDiscount is fixed to "Y" for every received flow, whatever
                                // IsDiscounted holds.
                                saleFlow.isDiscount = "Y";
                                saleFlow.isEstimateCleared = String.valueOf((char) flowObject.optInt("IsEstimateCleared"));
                                saleFlow.isLabelPrint = String.valueOf((char) flowObject.optInt("IsLabelPrint"));
                                saleFlow.itemCode = flowObject.optString("ItemCode");
                                saleFlow.itemId = flowObject.optLong("ItemId");
                                saleFlow.type = flowObject.optInt("ItemSaleType");
                                saleFlow.itemName = flowObject.optString("ItemName");
                                saleFlow.originalPrice = flowObject.optDouble("OriginalPrice");
                                saleFlow.isPrintKitBill = flowObject.optString("IsPrintKitBill");
                                saleFlow.printNo = flowObject.optString("PrinterNo");
                                saleFlow.rowNo = flowObject.optInt("RowNo");
                                saleFlow.price = flowObject.optDouble("SalePrice");
                                saleFlow.amount = flowObject.optDouble("SaleMoney");
                                saleFlow.qty = flowObject.optDouble("SaleQty");
                                // In both branches tableNum ends up equal to the bill's cardNo,
                                // including the time-based substitute.
                                String optString3 = jSONObject11.optString("CardNo");
                                if ("null".equalsIgnoreCase(optString3)) {
                                    optString3 = cardNo;
                                }
                                saleFlow.tableNum = optString3;
                                // time takes the Flag value as text, while flag above reads the
                                // same field as a long.
                                saleFlow.time = flowObject.optString("Flag");
                                saleFlow.packageItemId = flowObject.optLong("PackageItemId");
                                saleFlow.packageSaleFlowId = flowObject.optInt("PackageSaleFlowId");
                                saleFlow.itemSpecName = flowObject.optString("ItemSpecName");
                                arrayList.add(saleFlow);
                            }
                            billInfo.saleFlowList.addAll(arrayList);
                            // OperType sits beside Bill, not inside it; if it is missing, the
                            // throw comes after the flows are parsed but before anything for this
                            // bill is stored.
                            int optInt = orderObject.getInt("OperType");
                            LogUtil.info("LocalServiceData---------------->mHandler-handleMessage===operType=" + optInt);
                            // DELETE is matched by enum ordinal, the same value buildOrderJson
                            // sends. A delete removes the records by billNo and refreshes the
                            // pending count only if something was deleted; any other type saves
                            // the bill.
                            if (optInt == EditMode.DELETE.ordinal()) {
                                boolean deleteBill = PosDatabase.deleteBillRecords(billInfo.billNo);
                                if (deleteBill) {
                                    ((PosMainActivity) this.owner.context).refreshPendingCount();
                                }
                            } else {
                                PosDatabase.saveBill(billInfo);
                            }
                        }
                        ((PosMainActivity) this.owner.context).refreshPendingCount();
                        // After the whole list, even an empty one, the pending count is refreshed
                        // and a table fetch starts, so orders are handled before tables on this
                        // path.
                        owner.fetchTables();
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                        LogUtil.info("LocalServiceData---------------->本地数据同步异常1");
                        // A parse failure blocks order sync, leaves canSyncTable false and starts
                        // no reconnect.
                        owner.setCanSyncOrder(false);
                    } catch (Exception e5) {
                        LogUtil.info("LocalServiceData---------------->本地数据同步异常2");
                        owner.setCanSyncOrder(false);
                        e5.printStackTrace();
                    }

                }
                break;
            // Table list, read as {"Tables":[{Id, AreaId, ...}]}; it uses the same AsClient test
            // and failure handling as the order case.
            case 998://桌子
                if (!PosDatabase.getSysParm("AsClient", "0").equals("0")) {
                    resultString = msg.obj.toString();
                    //连接本地服务有异常,自动重新连接
                    if (resultString.contains("Exception")) {
                        owner.setCanSyncTable(true);
                        owner.setCanSyncOrder(false);
                        try {
                            PosDatabase.saveSysParm("isConnectLocalService", "1");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        owner.reconnectLocalService(owner.callbackHandler);
                    } else {
                        owner.setCanSyncTable(false);
                        owner.setCanSyncOrder(true);
                        try {
                            PosDatabase.saveSysParm("isConnectLocalService", "0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            jSONObject = new JSONObject(resultString);
                            // optJSONArray returns null when Tables is missing; length() then
                            // throws NullPointerException, and the generic catch blocks order
                            // sync.
                            ordersArray = jSONObject.optJSONArray("Tables");
                            LogUtil.info("LocalServiceData---------------->第一次获取所有的桌位信息");
                            for (int i = 0; i < ordersArray.length(); i++) {
                                JSONObject tableObject = ordersArray.optJSONObject(i);
                                // Entries that are not JSON objects are skipped; every other row
                                // is inserted, with 0 or "" for any missing field.
                                if (tableObject != null) {
                                    Table table = new Table();
                                    table.id = tableObject.optLong("Id");
                                    table.areaId = tableObject.optLong("AreaId");
                                    table.mainTableId = tableObject.optLong("MainTableId");
                                    table.currentSeats = tableObject.optInt("CurrentSeats");
                                    table.seats = tableObject.optInt("Seats");
                                    table.status = tableObject.optInt("Status");
                                    table.useStatus = tableObject.optInt("UseStatus");
                                    table.memo = tableObject.optString("Memo");
                                    table.name = tableObject.optString("Name");
                                    table.openDate = tableObject.optString("OpenDate");
                                    PosDatabase.insertTable(table);
                                }
                            }

                            // Keeps an order sync thread running: on first use syncOrders creates
                            // one, and later it starts a new one only if the previous thread has
                            // finished. orderThread is non-null at the isAlive check because
                            // syncOrders sets it.
                            if (owner.orderThread == null) {
                                owner.syncOrders();
                            } else {
                                LogUtil.info("LocalServiceData---------------->getOrderThread is not null ");
                            }
                            boolean isAlive = owner.orderThread.isAlive();
                            LogUtil.info("LocalServiceData---------------->mHandler-alive=" + isAlive);
                            if (!isAlive) {
                                owner.syncOrders();
                            }
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                            LogUtil.info("LocalServiceData---------------->获取桌位信息异常1");
                            owner.setCanSyncOrder(false);
                        } catch (Exception e5) {
                            LogUtil.info("LocalServiceData---------------->获取桌位信息异常2");
                            owner.setCanSyncOrder(false);
                            e5.printStackTrace();
                        }
                    }
                }
                break;

            // Plain text shown as a toast; unlike the other cases it does not depend on AsClient.
            case 1001:
                resultString = msg.obj.toString();
                ToastUtil.show(owner.context, resultString, 3);
                break;
        }
    }
}
