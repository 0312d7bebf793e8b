/*
 * Shows the amount to pay or refund, collects the voucher code, and wires the buttons and handlers
 * that run a barcode payment. onCreate builds the view and shows the scan button only for one
 * stored device setting. It also creates an AliUtil2 whose success goes to
 * DialogPayResultListener, which closes this dialog and notifies resultListener and
 * resultCallback. Background threads report back through the Handler fields, which the helper and
 * listener classes reach through package access.
 */
package com.taltetro.cloud.pos.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.JLT.p800sdk.P800Hal;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayDialog extends Dialog
{
	private double amount = 0.0D;
	private Context context;
	TextView amountView = null;
	EditText voucherNoEdit = null;
	private Button scanButton;
	public PayResultCallback resultCallback = null;
	boolean paying = false;
	boolean dismissOnFinish = true;
	AliPayWaitDialog waitDialog = null;
	AliUtil2 payUtil;
	SaleWay tradeType;
	private String subject;
	String barCode;
	ScanRequestInfo queryTask = null;
	byte state = 0;
	boolean cancelled = false;
	/**
	 * Each Handler is made during construction, so it runs on the looper of the thread that
	 * creates the dialog; uiHandler puts a message's text into the voucher field, payHandler
	 * reacts to retry and result codes, and queryHandler drops everything.
	 */
	Handler uiHandler = new VoucherTextHandler(this);
	private Handler textHandler = new PayFailedHandler(this);
	Handler payHandler = new PayDialogHandler(this);
	Handler queryHandler = new NoopDialogHandler(this);

	public PayResultListener resultListener;

	public PayDialog(Context paramContext, SaleWay tradeType, String subject, double amount, String barCode)
	{
		super(paramContext, R.style.DialogFloating);
		this.context = paramContext;
		this.tradeType = tradeType;
		this.subject = subject;
		// The sign is dropped so refunds show positive amounts: -12.5 becomes 12.5 and is
		// displayed as 12.50.
		this.amount = Math.abs(amount);
		this.barCode = barCode;
	}

	static String buildScanRequestJson(ScanRequestInfo info) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("app_name", info.appName);
		json.put("bar_code", info.barCode);
		json.put("order_title", info.orderTitle);
		json.put("version", info.version);
		json.put("out_request_no", info.outRequestNo);
		json.put("request_data", info.requestData);
		json.put("softdog_id", info.softdogId);
		return json.toString();
	}

	/**
	 * The result is the current time in milliseconds cut to the whole second, because the format
	 * keeps only seconds: at 10:15:30.789 the returned digits end in 000. A parse failure leaves 0
	 * and returns "0".
	 */
	static String currentTimestamp()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = dateFormat.format(new Date());
		long currentTimestamp = 0;
		try
        {
        	currentTimestamp = dateFormat.parse(currentTime).getTime();
        } catch (ParseException e)
        {
	        e.printStackTrace();
        }
		return String.valueOf(currentTimestamp);
	}

	/**
	 * Only drops the reference; callers dismiss the wait dialog first.
	 */
	static void resetWaitDialog(PayDialog dialog)
	{
		dialog.waitDialog = null;
	}

	/**
	 * Starts a fresh PayQueryThread on every call, with no check for one already running.
	 */
	static void startQuery(PayDialog dialog)
	{
		new PayQueryThread(dialog).start();
	}

	@Override
	public void cancel()
	{
		super.cancel();

		LogUtil.info("PosPayAliPayDialog---------cancel()");

		// Set after the framework cancel; ScanClickListener clears it again before each new scan.
		cancelled = true;
	}

	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.dialog_alipay);

		setCanceledOnTouchOutside(false);

		amountView = (TextView) findViewById(R.id.etAmount);
		amountView.setText(String.format("%.2f", this.amount));

		this.scanButton = ((Button) findViewById(R.id.textviewScan));

		SharedPreferences preferences = context.getSharedPreferences("isPosin", Activity.MODE_PRIVATE);
		String isPosin = preferences.getString("isPosin", "0");

		if(isPosin.equals("1565903"))
		{
			// 带扫码头的机型：显示扫码按钮并初始化扫码头
			scanButton.setVisibility(View.VISIBLE);
			P800Hal.setup_env();
		}else
		{
			scanButton.setVisibility(View.GONE);
		}

		voucherNoEdit = (EditText) findViewById(R.id.etVoucherNo);
		voucherNoEdit.setText("");
		TextView titleView = (TextView) findViewById(R.id.tvPaymentName);
		// Refund mode only relabels the title and locks the amount and voucher fields; no other
		// setup differs.
		if(tradeType == SaleWay.RETURN)
		{
			titleView.setText(getContext().getString(R.string.pospay_paymentname_return));
			amountView.setEnabled(false);
			voucherNoEdit.setEnabled(false);
		}

		this.payUtil = new AliUtil2(this.context);
		// AliUtil2MessageHandler calls this tradeTask on success, which is how a completed payment
		// closes this dialog.
		payUtil.tradeTask = new DialogPayResultListener(this);

		this.scanButton.setOnClickListener(new ScanClickListener(this));

		((Button) findViewById(R.id.buttonOk)).setOnClickListener(new SaleClickListener(this));
		((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new CancelClickListener(this));
		this.voucherNoEdit.requestFocus();
	}
}
