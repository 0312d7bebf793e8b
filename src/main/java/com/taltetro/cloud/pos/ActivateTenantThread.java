/*
 * Builds the tenant activation request from the dialog's typed and selected values and posts it to
 * the activation endpoint from this background thread. When a response comes back, it sends what 9
 * to the dialog's handler. HttpApi.requestApi is also given that handler. If a JSONException
 * occurs while building the parameters, the thread ends quietly and no request is sent.
 */
package com.taltetro.cloud.pos;

import android.os.Message;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONException;
import org.json.JSONObject;

final class ActivateTenantThread extends Thread {
    final ActivationDialog tenant;
    ActivateTenantThread(ActivationDialog tenant_) {
        tenant = tenant_;
    }
    @Override
    public void run() {
        try {
            JSONObject params = new JSONObject();
            params.put("AppName", tenant.cloudUtil.AppName());
            params.put("PKV", tenant.cloudUtil.PKV());
            params.put("TenantCode", tenant.tenantCode);
            params.put("Password", tenant.cloudUtil.Encrypt(tenant.password));
            String productType = tenant.productItems.get(tenant.productIndex).value;
            // Product type "0" takes the industry id from retailItems. Any other value takes it
            // from restaurantItems. Both cases read the entry at retailIndex.
            if (productType.equals("0")) {
                params.put("IndustryId", tenant.retailItems.get(tenant.retailIndex).value);
            } else {
                params.put("IndustryId", tenant.restaurantItems.get(tenant.retailIndex).value);
            }
            params.put("ProductType", productType);
            JSONObject result = HttpApi.requestApi(tenant.context, "platform/api/clientsystem/activatetenant", params, tenant.handler);
            // A null result posts nothing from here, so the dialog only gets what requestApi
            // itself sends to the handler.
            if (result != null){
                Message msg = tenant.handler.obtainMessage();
                msg.what = 9;
                tenant.handler.sendMessage(msg);
            }
        } catch (JSONException ex) {

        }
    }
}
