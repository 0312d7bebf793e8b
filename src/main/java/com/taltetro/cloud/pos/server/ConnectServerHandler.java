/*
 * Registers client terminals that call in with tenant, branch and client codes in the query
 * string. A client is added to the shared static map and list only when its tenant and branch
 * match this device's stored TenantCode and BranchCode. AndServerUpdateOrderHandler walks that
 * list when it queues bills. Every request also saves the client code as ClientCodeRequest and
 * gets the plain-text answer true or false, based on the same tenant and branch match.
 */
package com.taltetro.cloud.pos.server;

import android.util.Log;

import com.http.server.RequestHandler;
import com.http.server.pool.QueryParser;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;

public final class ConnectServerHandler implements RequestHandler {
    /**
     * These fields hold the values of the most recent request; a request whose parsing fails keeps
     * the earlier values.
     */
    private String branchCode;
    private String clientCode;
    private String clientKey;
    /**
     * Keyed and valued by client code and used for the membership test. ServerService clears it
     * when the server starts.
     */
    public static HashMap connectedClients;
    /**
     * Holds client codes in registration order, for iteration by other handlers.
     */
    public static List connectedClientList;
    private String tenantCode;

    static {
        ConnectServerHandler.connectedClients = new HashMap();
        ConnectServerHandler.connectedClientList = new ArrayList();
    }

    public ConnectServerHandler() {
        super();

        this.tenantCode = "";
        this.branchCode = "";
        this.clientCode = "";
        this.clientKey = "";
    }

    /**
     * Always answers 200, because the UTF-8 body carries the actual result.
     */
    private static void writeResponse(String text, HttpResponse response) throws UnsupportedEncodingException {
        response.setStatusCode(HttpStatus.SC_OK);
        StringEntity entity = new StringEntity(text, "utf-8");
        response.setEntity(entity);
    }

    @Override
    public final void handle(HttpRequest request, HttpResponse response) throws IOException {
        // These are read before parsing, so the tenant and branch check below still runs if
        // parameter parsing fails.
        String localTenantCode = PosDatabase.getSysParm("TenantCode", "");
        String localBranchCode = PosDatabase.getSysParm("BranchCode", "");
        try {
            Map params = QueryParser.parseParams(request);
            this.tenantCode = (String) params.get("TenantCode");
            this.branchCode = (String) params.get("BranchCode");
            this.clientCode = (String) params.get("ClientCode");
            // register a new client only when it belongs to this tenant and branch
            if (!ConnectServerHandler.connectedClients.containsKey(this.clientCode)
                    && localTenantCode.equals(this.tenantCode)
                    && localBranchCode.equals(this.branchCode)) {
                // The map is checked first, so a code is added to the list at most once while it
                // remains in the map.
                ConnectServerHandler.connectedClientList.add(this.clientCode);
                ConnectServerHandler.connectedClients.put(this.clientCode, this.clientCode);
            }

            Log.i("ConnectServer>>>>>>>>>", "\u526f\u6536\u94f6\u4e2a\u6570\u4e3a\uff1a" + ConnectServerHandler.connectedClients.size());
            // For example, tenant T1, branch B2 and client C3 give T1_B2_C3. That is the same
            // shape AndServerUpdateOrderHandler splits to find the sender.
            this.clientKey = String.format("%s_%s_%s", this.tenantCode, this.branchCode, this.clientCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The code is saved even when the client was not registered. If parsing failed, the
            // previous request's code is saved instead.
            PosDatabase.saveSysParm("ClientCodeRequest", this.clientCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing TenantCode or BranchCode parameter leaves the field null, so equals fails and
        // the answer is false.
        if (localTenantCode.equals(this.tenantCode) && localBranchCode.equals(this.branchCode)) {
            ConnectServerHandler.writeResponse("true", response);
        } else {
            ConnectServerHandler.writeResponse("false", response);
        }

        try {
            String uri = request.getRequestLine().getUri();
            LogUtil.info(">>>>>>>>----------<<<<<<<<\uff1a\u6709\u526f\u6536\u94f6\u8bbe\u5907\u8fde\u63a5");
            LogUtil.info(new StringBuilder().append("--------\u8bf7\u6c42\u53c2\u6570\uff1a").append(uri).append("---url:").append(this.clientKey).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
