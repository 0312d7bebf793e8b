/*
 * Background worker started by the AddSaleDialog OK button. It posts the request built by
 * buildItemJson to the item-create endpoint, then stores the returned CreatedItem locally through
 * insertItem. It sends the new id to the dialog's handler with what=12. Any exception is posted as
 * what=1002 with its message instead.
 */
package com.taltetro.cloud.pos.posmain.a;

import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;

import org.json.JSONObject;

final class ItemCreateThread extends Thread {
	final AddSaleDialog dialog;
	
	 ItemCreateThread(AddSaleDialog addsaledialog)
	    {
	    	dialog = addsaledialog;
	    }
    @Override
    public void run() {
        try {
            JSONObject dataJo = HttpApi.requestWithTenant(dialog.context, "client/clientitem/ItemCreate", dialog.buildItemJson(dialog.item), dialog.handler);
            if (dataJo != null) {
                LogUtil.info("商品建档---> " + dataJo.toString());
                // CreatedItem is re-parsed from its string form, which accepts it whether the
                // reply holds a nested object or JSON text.
                JSONObject createdItemJo = new JSONObject(dataJo.get("CreatedItem").toString());
                dialog.savedId = createdItemJo.optLong("Id", 0L);
                dialog.insertItem(createdItemJo);
                dialog.handler.sendMessage(dialog.handler.obtainMessage(12, dialog.savedId));
            }
            // Also reached when the reply is null, closing the spinner and dialog without a
            // what=12 message; the exception path leaves both open.
            ProgressUtil.dismiss();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.handler.sendMessage(dialog.handler.obtainMessage(1002, e.getMessage()));
        }
    }
}
