/*
 * Client side of an HTTP link to a POS local server: it builds request URLs from host, port and a
 * composite client key, and turns bills and table states into JSON bodies. connectServer must run
 * before the other requests, since it is the only place clientKey is set. The other request
 * methods each start a new thread (a thread subclass, or a Runnable wrapped in a Thread) and give
 * it this client, so it can read host, port, clientKey and the handlers. ServerMessageHandler,
 * held as orderHandler, reacts to replies by toggling canSyncOrder and canSyncTable and by calling
 * reconnectLocalService, fetchTables and syncOrders.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.Table;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.posmain.EditMode;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocalServiceClient {

    public static HashMap sharedCache = new HashMap();
    /**
     * Composite key of tenant, branch and client codes, set only in connectServer; it, not
     * clientCode alone, is sent as ClientCode in every URL and body built here.
     */
    String clientKey;

    String clientCode;
    Context context;

    String tenantCode;

    String host;

    String branchCode;
    String port;
    /**
     * Non-null while a reconnect loop started by reconnectLocalService is held; the null check
     * there keeps repeated failures from starting a second loop.
     */
    private Thread reconnectThread;
    /**
     * Latest order sync thread from syncOrders; package-private so ServerMessageHandler can test
     * whether one exists and is still alive before starting another.
     */
    Thread orderThread;
    private Thread tableThread;
    /**
     * Both flags start true; ServerMessageHandler sets order true and table false after a good
     * reply, and the reverse after a reply containing "Exception".
     */
    boolean canSyncOrder = true;
    boolean canSyncTable = true;
    /**
     * Handles the 999/998/1001 messages described in ServerMessageHandler; TableUpdateTask hands
     * it to HttpApi for table updates.
     */
    Handler orderHandler = new ServerMessageHandler(this);
    Handler tableHandler = new LocalServiceSyncHandler(this);

    /**
     * Handler from the last connectLocalService or reconnectLocalService call;
     * ServerMessageHandler passes it back into reconnectLocalService when a reply signals a
     * failure.
     */
    Handler callbackHandler;

    /**
     * Only stores the endpoint; tenant, branch and client codes stay null until connectServer
     * loads them.
     */
    public LocalServiceClient(Context context, String host, String port) {

        this.context = context;
        this.host = host;
        this.port = port;
    }

    // Loads the tenant, branch and client codes and registers this client with the local server.
    static void connectServer(LocalServiceClient client, String host, String port, Handler handler) {
        client.tenantCode = PosDatabase.getSysParm("TenantCode", "");
        client.branchCode = PosDatabase.getSysParm("BranchCode", "");
        client.clientCode = PosDatabase.getSysParm("ClientCode", "");
        // Example: tenant T1, branch B2 and client C3 give "T1_B2_C3". Until this runs,
        // String.format writes clientKey as "null" in every URL built here.
        client.clientKey = String.format("%s_%s_%s", client.tenantCode, client.branchCode, client.clientCode);
        // The three separate codes go into the query string, and the caller's handler is passed to
        // HttpApi along with the URL.
        HttpApi.getRequestByIp(String.format("http://%s:%s/cy/ConnectServer?TenantCode=%s&BranchCode=%s&ClientCode=%s", host, port,
                client.tenantCode, client.branchCode, client.clientCode), handler);
    }

    /**
     * Builds the envelope {OperType, ClientCode, Data}, where Data holds the bill header, an
     * optional MemberInfo, and the SaleFlows and PayFlows arrays. Enums travel as ordinals
     * (OperType, BillType, SaleWay, DiscountType), so reordering those enums changes what the
     * server reads; ServerMessageHandler decodes them the same way. bill.memberInfo must be
     * non-null, and so must saleFlowList unless operType is DELETE.
     */
    private JSONObject buildOrderJson(BillInfo bill, EditMode operType) {
        JSONObject requestJson = new JSONObject();
        JSONObject param = new JSONObject();
        JSONObject member = new JSONObject();
        JSONArray saleFlows = new JSONArray();
        JSONArray payFlows = new JSONArray();

        TradeInfo tradeInfo = bill.memberInfo;
        ArrayList flows = bill.saleFlowList;

        try {
            requestJson.put("OperType", operType.ordinal());
            requestJson.put("ClientCode", clientKey);
            param.put("BillNo", bill.billNo);
            param.put("BillDate", bill.billDate);
            param.put("BillType", bill.billType.ordinal());
            param.put("CardNo", bill.cardNo);
            param.put("CustNum", bill.custNum);
            param.put("IsPrintKitBill", bill.isPrintKitBill);
            param.put("OperDate", bill.operDate);
            param.put("OperId", bill.operId);
            param.put("OperatorCode", bill.operatorCode);
            param.put("SaleMoney", bill.saleMoney);
            param.put("SaleWay", bill.saleWay.ordinal());


            // MemberInfo is added only for a real member name; null, empty or the text "null" in
            // any letter case leaves the key out entirely.
            if (tradeInfo.memberName != null && !"".equals(tradeInfo.memberName) && !"null".equalsIgnoreCase(tradeInfo.memberName)) {
                member.put("MemberId", tradeInfo.id);
                member.put("MemberPhone", tradeInfo.memberPhone);
                // MemberCardNo is always empty, and RemainScore below repeats accountScore.
                member.put("MemberCardNo", "");
                member.put("AccountScore", tradeInfo.accountScore);
                member.put("Birthday", tradeInfo.birthday);
                member.put("CategoryCode", tradeInfo.categoryCode);
                member.put("CategoryId", tradeInfo.categoryId);
                member.put("CategoryName", tradeInfo.categoryName);
                member.put("DisCountRate", tradeInfo.discountRate);
                // charAt(0) sends only the first character and throws
                // StringIndexOutOfBoundsException on an empty string, which the JSONException
                // catch does not handle; the same holds for the three flags in each sale flow.
                member.put("IsCountScore", tradeInfo.isCountScore.charAt(0));
                member.put("IsSaving", tradeInfo.isSaving.charAt(0));
                member.put("MemberCode", tradeInfo.memberCode);
                member.put("MemberName", tradeInfo.memberName);
                member.put("RemainScore", tradeInfo.accountScore);
                member.put("SavingRemainAmt", tradeInfo.balance);
                // org.json drops a key whose value is null, so ConsumeScore never appears in the
                // output.
                member.put("ConsumeScore",null);
                member.put("Scheme", tradeInfo.scheme);
                param.put("MemberInfo", member);
            }

            // A DELETE request still carries SaleFlows, but as an empty array.
            if (operType != EditMode.DELETE) {
                Iterator iterator = flows.iterator();

                while (iterator.hasNext()) {
                    SaleFlow saleFlow = (SaleFlow) iterator.next();
                    JSONObject ssaleFlow = new JSONObject();
                    ssaleFlow.put("Id", saleFlow.id);
                    ssaleFlow.put("DataFlag", saleFlow.dataFlag);
                    ssaleFlow.put("BillNo", saleFlow.billNo);
                    ssaleFlow.put("RowNo", saleFlow.rowNo);
                    ssaleFlow.put("ItemId", saleFlow.itemId);
                    ssaleFlow.put("ItemCode", saleFlow.itemCode);
                    ssaleFlow.put("OriginalPrice", saleFlow.originalPrice);
                    ssaleFlow.put("SalePrice", saleFlow.price);
                    ssaleFlow.put("SaleQty", saleFlow.qty);
                    ssaleFlow.put("SaleMoney", saleFlow.amount);
                    ssaleFlow.put("DiscountType", saleFlow.discountType.ordinal());
                    ssaleFlow.put("ItemName", saleFlow.itemName);
                    ssaleFlow.put("CategoryId", saleFlow.categoryId);
                    ssaleFlow.put("FlavorsIds", saleFlow.flavorsIds);
                    ssaleFlow.put("FlavorAddAmount", saleFlow.flavorAddAmount);
                    ssaleFlow.put("ItemSaleType", saleFlow.type);
                    ssaleFlow.put("PackageItemId", saleFlow.packageItemId);
                    ssaleFlow.put("ImagePath", saleFlow.pic);
                    // Every flow is marked as an order-bill line with the string "1".
                    ssaleFlow.put("IsOrderBill", "1");
                    ssaleFlow.put("IsPrintKitBill", saleFlow.isPrintKitBill);
                    ssaleFlow.put("PrintNo", saleFlow.printNo);
                    ssaleFlow.put("IsLabelPrint", saleFlow.isLabelPrint.charAt(0));
                    ssaleFlow.put("IsDiscounted", saleFlow.isDiscounted.charAt(0));
                    ssaleFlow.put("IsEstimateCleared", saleFlow.isEstimateCleared.charAt(0));
                    ssaleFlow.put("Flag", saleFlow.flag);

                    // A missing spec name, or the text "null", is sent as an empty string; any
                    // other value goes through unchanged.
                    if (TextUtils.isEmpty(saleFlow.itemSpecName) || "null".equals(saleFlow.itemSpecName)) {
                        ssaleFlow.put("ItemSpecName","");
                    } else {
                        ssaleFlow.put("ItemSpecName",saleFlow.itemSpecName);
                    }
                    saleFlows.put(ssaleFlow);
                }
            }

            param.put("SaleFlows", saleFlows);
            // PayFlows is always sent as an empty array.
            param.put("PayFlows", payFlows);
            requestJson.put("Data", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return requestJson;
    }

    /**
     * Starts a one-off order fetch from /cy/Order for this client key; each call starts a new
     * thread and keeps no reference to it.
     */
    public final void fetchOrders() {
        String url = String.format("http://%s:%s/cy/Order?ClientCode=%s", host, port, clientKey);
        OrderFetchThread orderFetchThread = new OrderFetchThread(this, url);
        orderFetchThread.start();
    }

    /**
     * Stores the handler for later reconnects, then starts a sync thread that gets the same
     * handler.
     */
    public final void connectLocalService(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        LogUtil.info("LocalServiceData---------------->连接本地服务");
        OneShotSyncThread oneShotSyncThread = new OneShotSyncThread(this, callbackHandler);
        oneShotSyncThread.start();
    }

    /**
     * The JSON is built on the calling thread, so it reflects the bill at call time; the POST runs
     * on a new thread for each call, so two quick calls are not guaranteed to reach the server in
     * call order.
     */
    public final void sendOrder(BillInfo bill, EditMode operType) {
        JSONObject requestJson = buildOrderJson(bill, operType);
        Runnable runnable = new OrderPostTask(this, requestJson);
        new Thread(runnable).start();
    }

    /**
     * Reports a table by name as occupied (status true, Status 2) or free (Status 0). The lookup
     * runs on the calling thread; for an unknown table, Id, AreaId, Seats and CurrentSeats are
     * sent as empty strings. CurrentSeats always mirrors Seats.
     */
    public final void sendTableStatus(final String tableName, boolean status) {
        Table table = PosDatabase.queryTableByName(tableName);
        JSONObject jSON2 = new JSONObject();
        JSONObject jSON = new JSONObject();
        try {
            jSON2.put("ClientCode", clientKey);
            if (table!=null) {
                jSON.put("Id", table.id);
                jSON.put("AreaId", table.areaId);
                jSON.put("Seats", table.seats);
                jSON.put("CurrentSeats", table.seats);
            } else {
                jSON.put("Id", "");
                jSON.put("AreaId", "");
                jSON.put("Seats", "");
                jSON.put("CurrentSeats", "");
            }

            // For a known table, re-putting Id, AreaId and the seat counts overwrites them with
            // the same values, then OpenDate, UseStatus and MainTableId are added. Example: table
            // A1 with 4 seats gives Seats 4, CurrentSeats 4, Status 2, Name A1 and an empty Memo.
            if (status) {
                if (table != null) {
                    jSON.put("Id", table.id);
                    jSON.put("AreaId", table.areaId);
                    jSON.put("Seats", table.seats);
                    jSON.put("CurrentSeats", table.seats);
                    jSON.put("OpenDate", table.openDate);
                    jSON.put("UseStatus", table.useStatus);
                    jSON.put("MainTableId", table.mainTableId);
                } else {
                    jSON.put("UseStatus", 0);
                    jSON.put("MainTableId", 0);
                }
                jSON.put("Status", 2);
                jSON.put("Memo", "");
                jSON.put("Name", tableName);

            } else {
                // A null value removes the key, so a freed table is sent without OpenDate.
                jSON.put("OpenDate", null);
                jSON.put("Status", 0);
                jSON.put("UseStatus", 0);
                jSON.put("MainTableId", 0);
                jSON.put("Memo", "");
                jSON.put("Name", tableName);
            }
            jSON2.put("Data", jSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The update goes out from a new thread; TableUpdateTask holds the endpoint.
        TableUpdateTask tableUpdateTask = new TableUpdateTask(LocalServiceClient.this, jSON2);
        new Thread(tableUpdateTask).start();
    }

    public final void setCanSyncTable(boolean isConnectLocalService) {
        canSyncTable = isConnectLocalService;
    }

    public final void fetchTables() {
        String url = String.format("http://%s:%s/cy/Table?ClientCode=%s", host, port, clientKey);
        TableFetchThread tableFetchThread = new TableFetchThread(this, url);
        tableFetchThread.start();
    }

    /**
     * The handler is replaced even when a loop is already running, but that loop keeps the handler
     * it was created with.
     */
    public final void reconnectLocalService(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        LogUtil.info("LocalServiceData---------------->重新连接本地服务");
        // Only one reconnect loop at a time: while reconnectThread is set, later failures neither
        // show the toast again nor start another thread.
        if (reconnectThread == null) {
            ToastUtil.show(context, context.getString(R.string.localServicePosMainActivityTips), 3);
            reconnectThread = new PollingSyncThread(this, callbackHandler);
            reconnectThread.start();
        }
    }

    /** Ends the reconnect loop once the master has answered, so that a later loss starts a new one. */
    public final void stopReconnect() {
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
    }

    public final void setCanSyncOrder(boolean isConnectLocalService) {
        canSyncOrder = isConnectLocalService;
    }

    /**
     * Each call replaces orderThread with a new thread; an earlier thread is not stopped, only
     * forgotten.
     */
    public final void syncOrders() {
        String url = String.format("http://%s:%s/cy/SynchronizeOrder?ClientCode=%s", host, port, clientKey);
        orderThread = new OrderSyncThread(this, url);
        orderThread.start();
    }

    /**
     * Mirrors syncOrders for /cy/SynchronizeTable; each call replaces tableThread.
     */
    public final void syncTables() {
        String url = String.format("http://%s:%s/cy/SynchronizeTable?ClientCode=%s", host, port, clientKey);
        tableThread = new TableSyncThread(this, url);
        tableThread.start();
    }

}
