/*
 * Sends a member recharge to the server off the UI thread. It packs the session fields from
 * dialog.cloudUtil, the chosen way's id, the member id in hex, a pay card number and both amounts
 * encrypted. It posts message 8 to payHandler once the request returns a reply.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.taltetro.cloud.pos.util.HttpApi;

final class MemberSavingThread extends Thread {
	private final String cardNo;
	private final String realAmount;
	private final String savingRemain;
	final RechargeDialog dialog;

	MemberSavingThread(RechargeDialog rechargeDialog, final String cardNo, final String paramValue, final String savingRemain) {
		super();

		this.dialog = rechargeDialog;
		this.cardNo = cardNo;
		this.realAmount = paramValue;
		this.savingRemain = savingRemain;
	}

    public final void run() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("AppName", dialog.cloudUtil.AppName());
			obj.put("PKV", dialog.cloudUtil.PKV());
			obj.put("TenantCode", dialog.cloudUtil.RequestTenantCode());
			obj.put("SessionKey", dialog.cloudUtil.RequestSessionKey());
			
			// The id goes out as a decimal string, so 3 gives "3"; on the next line, memberId 255
			// gives "ff".
			obj.put("PaymentId", new StringBuilder(String.valueOf(dialog.selectedWay.id)).toString());
			obj.put("HexMemberId", Long.toHexString(dialog.memberId));
			// For SYT the card number handed in by the caller is sent; every other way sends
			// whatever cardNumEdit holds at this moment.
			if(dialog.selectedWay.code.equals("SYT")){
				obj.put("PayCardNo", this.cardNo);
			}else{
				obj.put("PayCardNo",dialog.cardNumEdit.getText().toString());
			}
			obj.put("RealAmount", dialog.cloudUtil.Encrypt(this.realAmount));
			obj.put("SavingRemainAmt", dialog.cloudUtil.Encrypt(this.savingRemain));
			JSONObject url = HttpApi.requestWithTenant(dialog.context,"api/clientmember/membersaving", obj, dialog.payHandler);


			// A null reply, or a JSONException below, posts no message from this thread.
			if (url != null) {
				Message msg = dialog.payHandler.obtainMessage();
				msg.what = 8;
				dialog.payHandler.sendMessage(msg);
			}
		} catch (JSONException e) {

		}

	}
}
