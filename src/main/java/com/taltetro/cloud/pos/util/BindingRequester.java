package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.cloud.pos.KeyValuePair;
import com.taltetro.cloud.pos.model.OrderItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member requests to the cloud (api/clientmember/memberget and memberupdate) and the operator's
 * account bindings (api/clientsystem/OperatorBindList, OperatorBindAdd, OperatorBindDelete). Results
 * go to the handler: 1410211739 member loaded into the OrderItem, 1000 member saved (arg1 MemberId,
 * arg2 Code, obj Message), 1409201413 bindings loaded, 1409201450 bind or unbind done (obj
 * Message), 1001/1002 errors.
 */
public final class BindingRequester {
	final Context context;
	final Handler handler;
	JSONObject params;

	public BindingRequester(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/* 请求的公共参数 */
	final void prepareParams() throws JSONException {
		params = HttpApi.buildCommonParams();
	}

	static String optMessage(JSONObject object, String key) {
		return object.optString(key);
	}

	final void postError(JSONException e) {
		handler.sendMessage(handler.obtainMessage(1002, e.toString()));
	}

	/**
	 * Looks a member up by card number, code or phone and copies it into member, in the field
	 * mapping of PosMainMemberDialog.fillMemberInfo.
	 */
	public final void MemberGet(final String code, final String apiPath, final OrderItem member) {
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject params = HttpApi.buildCommonParams();
					params.put("MemberCode", code);
					JSONObject response = HttpApi.requestWithTenant(context, apiPath, params, handler);
					if (response == null)
						return;
					JSONObject m = response.getJSONObject("Member");
					member.id = m.optLong("Id");
					member.orderId = member.id;
					member.itemCode = m.optString("Code");
					member.itemName = m.optString("Name");
					member.specText = m.optString("Sex");
					member.unit = m.optString("Birthday");
					member.barcode = m.optString("Phone");
					member.categoryName = m.optString("Email");
					member.sortNo = m.optInt("AccountScore");
					member.extraText = m.optString("SavingRemainAmt");
					member.taxCode = m.optString("Status");
					member.statusFlag = m.optString("IsSaving", "N");
					member.giftFlag = m.optBoolean("HasPassword");
					member.discount.id = m.optLong("MemberCategoryId");
					member.discount.code = m.optString("CategoryCode");
					member.discount.name = m.optString("CategoryName");
					member.discount.discountRate = (short) m.optInt("DiscountRate", 100);
					member.discount.scheme = m.optString("Scheme");
					member.discount.isCountScore = m.optString("IsCountScore");
					handler.sendEmptyMessage(1410211739);
				} catch (JSONException e) {
					postError(e);
				}
			}
		}.start();
	}

	/** Fills bindings with the operator's bound accounts: key the account, value "M", "E" or "Q". */
	public final void loadBindings(final ArrayList bindings) {
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject params = HttpApi.buildCommonParams();
					JSONObject response = HttpApi.requestWithTenant(context, "api/clientsystem/OperatorBindList", params, handler);
					if (response == null)
						return;
					JSONArray list = response.getJSONArray("Bindings");
					for (int i = 0; i < list.length(); i++) {
						KeyValuePair item = new KeyValuePair();
						item.key = list.getJSONObject(i).getString("Account");
						item.value = list.getJSONObject(i).getString("Type");
						bindings.add(item);
					}
					handler.sendEmptyMessage(1409201413);
				} catch (JSONException e) {
					postError(e);
				}
			}
		}.start();
	}

	/** Binds (OperatorBindAdd; code null asks the cloud to send one) or unbinds an account. */
	public final void requestBinding(final KeyValuePair item, final String apiPath, final String code) {
		new Thread() {
			@Override
			public void run() {
				try {
					final JSONObject params = HttpApi.buildCommonParams();
					params.put("Account", item.key);
					params.put("Type", item.value);
					params.put("ValidateCode", code);
					JSONObject response = HttpApi.requestWithTenant(context, apiPath, params, handler);
					if (response != null)
						handler.sendMessage(handler.obtainMessage(1409201450, optMessage(response, "Message")));
				} catch (JSONException e) {
					postError(e);
				}
			}
		}.start();
	}

	/** Registers (member.id 0) or updates a member. */
	public final void MemberUpdate(String apiPath, OrderItem member) {
		new MemberUploadThread(this, member, apiPath).start();
	}
}
