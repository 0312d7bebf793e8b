/*
 * Sends one sale or refund to the cloud endpoint for an AliUtil2 and posts the outcome to its
 * resultHandler. It stores the merchant trade number in tradePrefix before the request, and on a
 * successful sale also tradeNo and totalAmount, so the handler can build the order string. Code 0
 * posts the success code, any other code posts 1001 with SubMsg, and any exception posts 1001 with
 * its text. A null reply posts nothing.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.Context;
import android.os.Message;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

final class PayRequestThread extends Thread
{
	final AliUtil2 aliUtil2;
	private final String barCode;
	private final SaleWay tradeType;
	private final String subject;
	private final double amount;
	private final String requestNo;

	PayRequestThread(AliUtil2 aliUtil2, String barCode, SaleWay tradeType, String subject, double amount, String requestNo)
	{
		this.aliUtil2 = aliUtil2;
		this.barCode = barCode;
		this.tradeType = tradeType;
		this.subject = subject;
		this.amount = amount;
		this.requestNo = requestNo;
	}

	public final void run()
	{
		try
		{
			CloudUtil cloudutil = new CloudUtil(aliUtil2.context);
			aliUtil2.app = new ApplicationExt();
			// Tenant and branch names come from stored settings and default to empty text, which
			// only affects subject and body.
			String s = PosDatabase.getSysParm("TenantName", "");
			String s1 = PosDatabase.getSysParm("BranchName", "");
			AliUtil2 aliUtil2 = this.aliUtil2;
			// A sale gets a new trade number derived from the barcode value, while a refund treats
			// barCode itself as the original trade number.
			String s2 = tradeType == SaleWay.SALE ? AliUtil2.nextTradeNo(barCode) : barCode;
			this.aliUtil2.tradePrefix = s2;

			AlipayRequestParams alipayrequestparams = new AlipayRequestParams();
			JSONObject jsonobject;
			if(tradeType == SaleWay.SALE)
			{
				// For a sale the subject argument carries the auth code; subject and body get the
				// fixed prefix plus tenant and branch, so tenant Shop and branch North end in
				// -Shop-North.
				alipayrequestparams.authCode = subject;
				alipayrequestparams.subject = (new StringBuilder("示例POS条码支付-")).append(s).append("-").append(s1).toString();
				alipayrequestparams.operatorId = aliUtil2.app.username;
				alipayrequestparams.outTradeNo = s2;
				alipayrequestparams.body = (new StringBuilder("示例POS条码支付-")).append(s).append("-").append(s1).toString();
				alipayrequestparams.timeoutExpress = "5m";
				// The whole amount is discountable: 12.5 gives total 12.5, discountable 12.5 and
				// undiscountable 0.
				alipayrequestparams.discountableAmount = (new StringBuilder(String.valueOf(amount))).toString();
				alipayrequestparams.undiscountableAmount = "0";
				alipayrequestparams.totalAmount = (new StringBuilder(String.valueOf(amount))).toString();
				Context context = this.aliUtil2.context;
				jsonobject = AliUtil2.buildPayParams(cloudutil, alipayrequestparams);
			} else
			{
				alipayrequestparams.refundAmount = (new StringBuilder(String.valueOf(amount))).toString();
				alipayrequestparams.outTradeNo = s2;
				alipayrequestparams.outRequestNo = requestNo;
				Context context = this.aliUtil2.context;
				jsonobject = AliUtil2.buildRefundParams(cloudutil, alipayrequestparams);
			}

			JSONObject jsonobject1 = HttpApi.requestApi(this.aliUtil2.context, "platform/api/clientalipay/alipaycommit", jsonobject, this.aliUtil2.resultHandler);
			if(jsonobject1 != null)
			{
				// These lookups run before Code is checked, so a reply lacking the result object
				// or its response goes to the catch block as error 1001.
				JSONObject jsonobject2 = tradeType == SaleWay.SALE ? jsonobject1.getJSONObject("AlipayF2FPayResult") : jsonobject1.getJSONObject("AlipayF2FRefundResult");
				JSONObject jsonobject3 = jsonobject2.getJSONObject("response");
				int i = jsonobject1.getInt("Code");
				if(i == 0)
				{
					if(tradeType == SaleWay.SALE)
					{
						// Body holds a JSON string that must be parsed again to reach the trade
						// number and the amount actually charged.
						String s6 = jsonobject3.getString("Body");
						JSONObject jsonobject5 = new JSONObject(s6);
						JSONObject jsonobject6 = jsonobject5.getJSONObject("alipay_trade_pay_response");
						this.aliUtil2.tradeNo = jsonobject6.getString("trade_no");
						this.aliUtil2.totalAmount = CommonUtils.parseDoubleSafe(jsonobject6.getString("total_amount"));
					}
					Message message1 = this.aliUtil2.resultHandler.obtainMessage();
					message1.what = 1392778992;
					this.aliUtil2.resultHandler.sendMessage(message1);
				} else
				{
					String s5 = jsonobject3.getString("SubMsg").trim();
					Message message2 = this.aliUtil2.resultHandler.obtainMessage();
					message2.what = 1001;
					message2.obj = s5;
					this.aliUtil2.resultHandler.sendMessage(message2);
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			Message message = aliUtil2.resultHandler.obtainMessage();
			message.what = 1001;
			message.obj = exception.toString();
			aliUtil2.resultHandler.sendMessage(message);
		}
	}
}
