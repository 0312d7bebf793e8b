/*
 * Starts barcode payments and builds request JSON. startPay checks state and amount, shows an
 * AliPayWaitDialog and hands the work to a PayRequestThread; buildPayParams and buildRefundParams
 * wrap the session fields from CloudUtil around a pay or refund body, and nextTradeNo issues trade
 * numbers persisted as the AliPayTradeNo system parameter.
 */
package com.taltetro.cloud.pos.alipay;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AliUtil2 {
    private static AliUtil2 instance = null;
    ApplicationExt app;
    Context context;
    public double payAmount = 0.00;
    /**
     * startPay does nothing while this is null.
     */
    public PayResultListener2 tradeTask = null;
    boolean paying = false;
    private boolean ready = true;
    /**
     * Non-null while a payment dialog is up; startPay ignores calls until resetWaitDialog clears
     * it.
     */
    AliPayWaitDialog waitDialog = null;
    private ScanRequestInfo queryTask = null;
    String tradeNo = "";
    String tradePrefix = "";
    double totalAmount = 0.00;
    Handler resultHandler = new AliUtil2MessageHandler(this);
    private String operatorId;
    public SaleWay activity;
    
    public AliUtil2(Context currentContext) {
        context = currentContext;
    }

    // Next trade number: the prefix followed by a two-digit sequence cycling from 01 to 99
    static String nextTradeNo(String prefix) throws Exception {
        // Trace with prefix P: last P07 gives P08, last P99 wraps to P01, and last Q05 starts at
        // P01. A non-numeric suffix makes parseInt throw, which reaches the caller.
        String lastTradeNo = PosDatabase.getSysParm("AliPayTradeNo", "");
        String newTradeNo;
        if (!lastTradeNo.startsWith(prefix)) {
            newTradeNo = prefix + "01";
        } else {
            int sequence = Integer.parseInt(lastTradeNo.substring(prefix.length()));
            if (sequence < 99) {
                sequence++;
            } else {
                sequence = 1;
            }
            // Prepending a zero and keeping the last two characters pads 8 to 08 and leaves 15 as
            // 15.
            String padded = "0" + String.valueOf(sequence);
            newTradeNo = prefix + padded.substring(padded.length() - 2);
        }
        // Saved before returning, so the next call continues from this number.
        PosDatabase.saveSysParm("AliPayTradeNo", newTradeNo);
        return newTradeNo;
    }

    static void resetWaitDialog(AliUtil2 util) {
        util.waitDialog = null;
    }
    
    public final synchronized void startPay(String voucherNo, String amount, final String barCode, final String operator, final SaleWay activity1) {
        // These three fields are set before any check, so they change even when the payment is not
        // started.
        totalAmount = CommonUtils.parseDoubleSafe(amount);
        operatorId = operator;
        activity = activity1;
        if (tradeTask != null) {
           if (waitDialog == null) {
                try {
                    // An empty amount counts as 0; the result is rounded to two decimals and
                    // stored in payAmount.
                    double roundedAmount = CommonUtils.roundDecimal(amount.length() == 0 ? 0.00 : CommonUtils.parseDoubleSafe(amount), 2);
                    payAmount = roundedAmount;
			
                    // Zero or negative amounts are refused with a toast and no dialog.
                    if (roundedAmount <= 0) {
                         String message = context.getString(R.string.pospay_Message1011);

                         Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                         
                    } else if (payAmount < roundedAmount) {
                        String message = context.getString(R.string.pospay_Message1012);
                        message = String.format(message, payAmount);
                         
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                         
                    } else {
                         waitDialog = new AliPayWaitDialog(context);
                         waitDialog.cancelListener = new NoopPayListener(this);                    

					// show() runs first because setMessage needs the view the dialog creates in
					// onCreate.
					waitDialog.show();
					waitDialog.setMessage(context.getString(R.string.ProgressMessageWait));
					new PayRequestThread(this, barCode, activity1, voucherNo, roundedAmount, operator).start();

                    } // payAmount
				} catch (Exception e) {
				    // Any exception, including one from the amount parsing, is printed and its
				    // message shown as a toast.
				    e.printStackTrace();
				    ToastUtil.showToast(context, e.getMessage(), 3);
				}
			}
		}
	}
	
	/**
	 * AlipayScience is 0 here and 1 in the refund builder, the only envelope field that differs.
	 */
	public static JSONObject buildPayParams(CloudUtil cloudUtil,
			AlipayRequestParams payRequest) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("AppName", cloudUtil.AppName());
		jsonObj.put("PKV", cloudUtil.PKV());
		jsonObj.put("TenantCode", cloudUtil.RequestTenantCode());
		jsonObj.put("SessionKey", cloudUtil.RequestSessionKey());
		jsonObj.put("AlipayScience", "0");
		
		JSONObject jsonContent = new JSONObject();
		jsonContent.put("auth_code", payRequest.authCode);
		jsonContent.put("body", payRequest.body);
		
		jsonContent.put("discountable_amount", payRequest.discountableAmount);
	    jsonContent.put("operator_id", payRequest.operatorId);
	    jsonContent.put("out_trade_no", payRequest.outTradeNo);
	    jsonContent.put("scene", "bar_code");
	    jsonContent.put("subject", payRequest.subject);
	    jsonContent.put("timeout_express", payRequest.timeoutExpress);
	    jsonContent.put("total_amount", payRequest.totalAmount);
	    jsonContent.put("undiscountable_amount", payRequest.undiscountableAmount);
	    jsonContent.put("store_id", "");
	    // org.json removes a key when it is put with null, so goods_detail is absent from the
	    // output.
	    jsonContent.put("goods_detail", null);
		
		jsonObj.put("AlipayTradePayContentBuilder", jsonContent);
		
		return jsonObj;
	}
	
	/**
	 * Builds the refund envelope the same way as the pay one, with out_trade_no, out_request_no,
	 * refund_amount and a fixed reason text.
	 */
	public static JSONObject buildRefundParams(CloudUtil cloudUtil,
			AlipayRequestParams refundRequest) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("AppName", cloudUtil.AppName());
		jsonObj.put("PKV", cloudUtil.PKV());
		jsonObj.put("TenantCode", cloudUtil.RequestTenantCode());
		jsonObj.put("SessionKey", cloudUtil.RequestSessionKey());
		jsonObj.put("AlipayScience", "1");		
		
		JSONObject jsonContent = new JSONObject();
		jsonContent.put("out_trade_no", refundRequest.outTradeNo);
	    jsonContent.put("out_request_no", refundRequest.outRequestNo);
		jsonContent.put("refund_amount", refundRequest.refundAmount);
		jsonContent.put("refund_reason", "老子就是要退 管你屁事");
		
		jsonObj.put("AlipayTradeRefundContentBuilder", jsonContent);		
		
		return jsonObj;
	}
}
