/*
 * Polls the pay server for the status of AliUtil's current trade until it reaches a final state or
 * querying is cleared elsewhere. running is false while the loop lives and true after it exits,
 * and querying is both the loop condition and the stop signal. Each round posts the query JSON.
 * Only a reply with is_success T and result_code SUCCESS can end the loop, by sending a closed or
 * success code to failureHandler.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

final class PayQueryThread2 extends Thread
{
	final AliUtil aliUtil;

	PayQueryThread2(AliUtil aliUtil)
	{
		this.aliUtil = aliUtil;
	}

	public final void run()
	{
		aliUtil.running = false;
		aliUtil.querying = true;
		Log.i("onAliPayQuery", "Query thread working......");
		do
		{
			if(!aliUtil.querying)
				break;
			try
			{
				AliUtil aliutil = aliUtil;
				String s = HttpApi.postJson("http://pay.example:18911/PayServer/PayQuery1", AliUtil.buildQueryJson(aliUtil.payRequest), aliUtil.refundHandler);
				if(s != null)
				{
					JSONObject jsonobject = new JSONObject(s);
					PayQueryResult payqueryresult = new PayQueryResult();
					// optString gives empty text for a missing field, which matches nothing and
					// leads to another round.
					payqueryresult.isSuccess = jsonobject.optString("is_success", "");
					if(payqueryresult.isSuccess.equalsIgnoreCase("T"))
					{
						payqueryresult.resultCode = jsonobject.optString("result_code", "");
						if(payqueryresult.resultCode.equalsIgnoreCase("SUCCESS"))
						{
							payqueryresult.tradeStatus = jsonobject.optString("trade_status", "");
							if(payqueryresult.tradeStatus.equalsIgnoreCase("TRADE_CLOSED"))
							{
								aliUtil.querying = false;
								Message message2 = aliUtil.failureHandler.obtainMessage();
								message2.what = 1392778996;
								aliUtil.failureHandler.sendMessage(message2);
								break;
							}
							// All three statuses count as paid, and the amount reported is
							// payRequest.payAmount, not a value from the reply.
							if(payqueryresult.tradeStatus.equalsIgnoreCase("TRADE_SUCCESS") || payqueryresult.tradeStatus.equalsIgnoreCase("TRADE_FINISHED") || payqueryresult.tradeStatus.equalsIgnoreCase("TRADE_PENDING"))
							{
								aliUtil.querying = false;
								payqueryresult.tradeNo = jsonobject.optString("trade_no", "");
								payqueryresult.outTradeNo = jsonobject.optString("out_trade_no", "");
								Bundle bundle = new Bundle();
								bundle.putString("trade_no", payqueryresult.tradeNo);
								bundle.putString("out_trade_no", payqueryresult.outTradeNo);
								bundle.putDouble("pay_amount", aliUtil.payRequest.payAmount);
								Message message3 = aliUtil.failureHandler.obtainMessage();
								message3.what = 1392778992;
								message3.setData(bundle);
								aliUtil.failureHandler.sendMessage(message3);
								break;
							}
						}
					}
				}
			}
			catch(Exception exception)
			{
				// Network or JSON errors are only logged, and the loop tries again after the
				// pause.
				exception.printStackTrace();
			}
			if(!aliUtil.querying)
				break;
			try
			{
				// A short pause between rounds, so a null reply or an unfinished status repeats
				// the query about every 10 ms plus request time.
				Thread.sleep(10L);
			}
			catch(InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
			catch(Exception exception1)
			{
				exception1.printStackTrace();
			}
		} while(true);
		aliUtil.running = true;
		Log.i("onAliPayQuery", "Trade status query thread exited.");
	}
}
