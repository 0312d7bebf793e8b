/*
 * Dialog where the cashier enters an amount and the buyer's auth code and then pays, or on a
 * return refunds an earlier trade. onCreate builds the views and a fresh WxUtil whose
 * cancelCallback points back at this dialog. The pay button posts a PaySubmitRunnable, which calls
 * startRefund. That method checks the input, disables the button and starts the WxUtil request.
 * When the trade succeeds, payDone hands the settled amount and trade number to callback, or to
 * resultCallback on a return. Cancelling the dialog after a successful trade can reverse it
 * through cancelPayment.
 */
package com.taltetro.cloud.pos.weixin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetro.cloud.pos.alipay.PayCancelListener;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

/**
 * 微信支付窗口（手动输入金额）
 * 
 *         步骤：
 *         1、输入金额和付款码，提交微信刷卡支付；退货时按原交易号退款
 *         2、成功后把金额和交易号交给callback（销售）或resultCallback（退款）
 */
public final class WxPayDialog extends Dialog {
	private final SaleWay tradeType;
	final String subject;
	/**
	 * Stored as an absolute value, so -12.5 passed in for a return shows as "12.50".
	 */
	private final double amount;
	/** The trade to refund on a return; empty on a sale. */
	final String orderNoBase;
	/**
	 * Receives the result of a sale. On a return resultCallback is used instead. If the chosen one
	 * is null, the result is dropped.
	 */
	public AmountCallback callback = null;
	public AmountCallback resultCallback = null;
	TextView amountView = null;
	private EditText authCodeEdit;
	private Button okButton;
	/**
	 * Created in onCreate, so it is null before the dialog is first shown; cancelPayment checks
	 * for that.
	 */
	WxUtil wxUtil;
	private final PayCancelListener cancelListener = new WxCancelCallback(this);

	public WxPayDialog(Context context, SaleWay tradeType, String subject, double amount, String orderNoBase) {
		super(context, R.style.DialogFloating);
		this.tradeType = tradeType;
		this.subject = subject;
		this.amount = Math.abs(amount);
		this.orderNoBase = orderNoBase;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wxpay);
		setCanceledOnTouchOutside(false);
		amountView = (TextView) findViewById(R.id.etAmount);
		amountView.setText(String.format("%.2f", amount));
		authCodeEdit = (EditText) findViewById(R.id.etAuthCode);
		// A return refunds a known trade, so its amount is fixed and no auth code is asked for.
		if (tradeType == SaleWay.RETURN) {
			((TextView) findViewById(R.id.tvPaymentName)).setText(R.string.wx_refund_title);
			amountView.setEnabled(false);
			authCodeEdit.setVisibility(View.GONE);
		}
		// The result of each request reaches this dialog through WxPayDoneCallback.payDone.
		wxUtil = new WxUtil(getContext());
		wxUtil.cancelCallback = new WxPayDoneCallback(this);
		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener(new PayClickListener(this));
		findViewById(R.id.buttonCancel).setOnClickListener(new CancelClickListener(this));
	}

	/** Pays (or on a return refunds) amountText; run by PaySubmitRunnable. */
	final void startRefund(String subject, String amountText, String orderNo) {
		String authCode = authCodeEdit.getText().toString().trim();
		// An amount of 0 or less is refused with a toast, and no request is made.
		if (CommonUtils.parseDoubleSafe(amountText) <= 0) {
			ToastUtil.show(getContext(), getContext().getString(R.string.wx_amount_invalid), 3);
		} else if (tradeType != SaleWay.RETURN && authCode.length() == 0) {
			ToastUtil.show(getContext(), getContext().getString(R.string.wx_auth_code_hint), 3);
		} else {
			// The button is disabled and waitDialog is set before the request thread starts, so a
			// second click cannot send a second request.
			submitPay();
			wxUtil.waitDialog = this;
			if (tradeType == SaleWay.RETURN)
				wxUtil.startRefund(orderNo, amountText);
			else
				wxUtil.startMicropay(authCode, amountText, subject);
		}
	}

	/** Shows that a payment is on its way: the pay button takes no second click. */
	final void submitPay() {
		okButton.setEnabled(false);
	}

	/** The pay went through: hands amount and trade no to the caller's callback. */
	final void payDone() {
		// The amount and trade number come from wxUtil. After a micropay, WxTradeThread has
		// overwritten them with the cloud's answer, so they can differ from what was typed.
		AmountCallback result = tradeType == SaleWay.RETURN ? resultCallback : callback;
		if (result != null)
			result.onAmountEntered(wxUtil.totalAmount, wxUtil.outTradeNo);
	}

	/** A cancelled dialog whose trade went through has the trade reversed. */
	static void cancelPayment(WxPayDialog dialog) {
		// Nothing is reversed unless a micropay succeeded. tradeSuccess is set only by a micropay,
		// so a completed refund is never reversed here.
		if (dialog.wxUtil != null && dialog.wxUtil.tradeSuccess) {
			// The progress dialog is shown first, because cancelTrade only starts a background
			// thread and returns at once.
			ProgressUtil.show(dialog.getContext(), "正在取消...");
			WxUtil.cancelTrade(dialog.wxUtil);
		}
	}

	@Override
	public final void cancel() {
		// The dialog is cancelled first, then cancelListener is told.
		super.cancel();
		cancelListener.onCancel();
	}
}
