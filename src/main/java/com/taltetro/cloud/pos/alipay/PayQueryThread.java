/*
 * Polls the pay query service for owner.queryTask until the trade reaches a final state or
 * owner.paying is cleared, reporting to owner.payHandler. While running it clears
 * owner.dismissOnFinish and sets owner.paying, and it sets dismissOnFinish back when the loop
 * ends; clearing paying from another thread is the only way to stop it without a final status.
 */
package com.taltetro.cloud.pos.alipay;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONObject;

final class PayQueryThread extends Thread {
    final PayDialog owner;
    
    PayQueryThread(PayDialog caller) {
        owner = caller;
    }

	@Override
    public void run() {
			String response = null;
			owner.dismissOnFinish = false;
			owner.paying = true;
			Log.i("onAliPayQuery","Query thread working......");
			while (owner.paying) {
			    try {			    	
				         // A null response, a failed or unsuccessful result, any other status, or
				         // a thrown exception all lead to another poll after a 10 ms pause.
				         response = HttpApi.postJson("http://gateway.example:18911/PayServer/PayQuery1"
				        		 , PayDialog.buildScanRequestJson(owner.queryTask), owner.queryHandler);
				         if (response != null) {
				             JSONObject obj = new JSONObject(response);
				             PayQueryResult rsc = new PayQueryResult();
				             rsc.isSuccess = obj.optString("is_success", "");
				             if (rsc.isSuccess.equalsIgnoreCase("T")) {
				                 rsc.resultCode = obj.optString("result_code", "");
				                 if (rsc.resultCode.equalsIgnoreCase("SUCCESS")) {
				                     rsc.tradeStatus = obj.optString("trade_status", "");
				                     // TRADE_CLOSED stops polling and sends code 1392778996 with
				                     // no data.
				                     if (rsc.tradeStatus.equalsIgnoreCase("TRADE_CLOSED")) {
						                        owner.paying = false;
		    							        Message msg = owner.payHandler.obtainMessage();
		    							        msg.what = 1392778996;
						                        owner.payHandler.sendMessage(msg);									                        
                                    } else if (rsc.tradeStatus.equalsIgnoreCase("TRADE_SUCCESS") 
                                            || rsc.tradeStatus.equalsIgnoreCase("TRADE_FINISHED")
                                            || rsc.tradeStatus.equalsIgnoreCase("TRADE_PENDING")) {
                                        // Success, finished and pending all end polling and send
                                        // code 1392778992 with the trade numbers and the requested
                                        // total, not an amount from the response.
                                        owner.paying = false;
                                        rsc.tradeNo = obj.optString("trade_no", "");                                                    
                                        rsc.outTradeNo = obj.optString("out_trade_no", "");
        			  
                                        Bundle bd = new Bundle();
                                        bd.putString("trade_no", rsc.tradeNo);
                                        bd.putString("out_trade_no", rsc.outTradeNo);
                                        bd.putDouble("pay_amount", owner.queryTask.totalAmount);
                                        
                                        Message msg = owner.payHandler.obtainMessage();
                                        msg.what = 1392778992; 
                                        msg.setData(bd);
                                        owner.payHandler.sendMessage(msg);
		  
                                    }
				                 }
				             }
			              }
					} catch (Exception e) {
						// Exceptions are printed and swallowed so one bad reply does not end the
						// thread.
						e.printStackTrace();
					}
                    // Checked here as well as in the while condition so the loop exits right after
                    // a final status without sleeping.
                    if (!owner.paying) {
                    	break;
                    }
		try {
		      Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
			} 
			owner.dismissOnFinish = true;
	        Log.i("onAliPayQuery","Trade status query thread exited.");	
	}
}
