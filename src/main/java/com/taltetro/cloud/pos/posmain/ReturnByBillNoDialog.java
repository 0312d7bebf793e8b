/*
 * Lets the cashier look up a finished sale by bill number, set return quantities on its item lines
 * and refund the amount through the way the bill was paid. Searching and refunding start worker
 * threads behind the shared progress dialog. ReturnByBillNoHandler, attached as messageHandler,
 * reacts to result codes by filling the list and bill view or finishing the return. The fields are
 * shared state: returnItems feeds the list adapter, and billLines holds the payment lines that
 * processReturn walks. returnTotal, terminalNo, returnBill, refundLines and resultLines are read
 * later by the handler and by ReturnByBillNoSubmitThread when printing. Both return buttons do
 * nothing until billLines holds at least one payment line.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.alipay.PayDialog;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.pos.weixin.WxPayDialog;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

/*
 * 小票退货
 */
@SuppressWarnings("unchecked")
public final class ReturnByBillNoDialog extends Dialog implements View.OnClickListener {

	private EditText billNoInput;

	PrintManager2 printService;
	/**
	 * Payment lines (NotNetPayFlow) of the looked-up bill; processReturn prompts once per line,
	 * and the first line's payCardNo serves as the order number for KoolPay and Alipay refunds.
	 */
	final ArrayList billLines;
	/**
	 * Passed with resultLines to printBill for the printed return; processReturn empties both
	 * before building a new refund.
	 */
	final ArrayList refundLines;
	final ArrayList resultLines;
	/**
	 * Sale lines (SaleFlow) shown by ItemReturnAdapter; each carries qty, returnQty already
	 * returned and currentReturnQty chosen now.
	 */
	final ArrayList returnItems;
	private ListView listView;
	TextView billNoView;
	/**
	 * Number printed on the return bill, copied from the main activity's billNo when the commit
	 * succeeds.
	 */
	String terminalNo;
	/**
	 * Stepped by the previous/next buttons and passed to the Alipay and WeChat refund dialogs;
	 * typing into the input box alone does not change it.
	 */
	String billNo;
	TextView returnAmountView;
	PosMainActivity mainActivity;
	/**
	 * Rounded total set by processReturn, then read by the refund helpers, the handler and the
	 * print thread.
	 */
	double returnTotal = 0D;
	/**
	 * Set by the return buttons when the bill was paid by KoolPay alone; processReturn then routes
	 * that line to the KoolPay prompt.
	 */
	private boolean koolPayReturn = false;
	Handler messageHandler = new ReturnByBillNoHandler(this);
	/**
	 * Holds the quantity of the last counted line and is reset before processReturn counts.
	 */
	private double lastReturnCount;
	/**
	 * processReturn refuses unless its saleWay is SALE.
	 */
	BillInfo currentBill;
	/**
	 * Given its operator and number by the print thread just before printing.
	 */
	BillInfo returnBill;
	CloudUtil cloudUtil;

	public ReturnByBillNoDialog(Context context, String billNo) {
		super(context, R.style.DialogFloating);
		this.mainActivity = (PosMainActivity) context;
		this.billNo = billNo;
		this.billLines = new ArrayList();
		this.refundLines = new ArrayList();
		this.resultLines = new ArrayList();
		this.returnItems = new ArrayList();
		this.currentBill = new BillInfo();
		this.returnBill = new BillInfo();
		this.printService = new PrintManager2();
		this.cloudUtil = mainActivity.cloudUtil;
	}

	private String getFirstLineNo() {
		// Throws IndexOutOfBoundsException when no bill is loaded; the return buttons catch it, so
		// they do nothing then.
		return ((NotNetPayFlow) billLines.get(0)).payCardNo;
	}

	/**
	 * OK starts the refund with the given payway id (callers pass 0 for Alipay and 1 for WeChat),
	 * NO goes to RefundConfirmClickListener, and CANCEL only closes the alert.
	 */
	private void confirmPayRefund(int paywayId, final CurrencyInfo payment, String payment_return, final String billNo,
			final double payAmount) {

		String strTitle = getContext().getString(R.string.app_name);
		String strOK = getContext().getString(R.string.OK);
		final String strNO = getContext().getString(R.string.NO);
		String strCANCEL = getContext().getString(R.string.CANCEL);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The OK listener gets the payway id and the trade number passed in as the billNo
		// parameter, not the dialog's billNo field.
		OnClickListener listenerOK = new ConfirmActionListener(this, paywayId, payment, payAmount, billNo);
		OnClickListener listenerNO = new RefundConfirmClickListener(this, payment, payAmount);
		AlertDialog alert = builder.setTitle(strTitle).setMessage(payment_return).setPositiveButton(strOK, listenerOK)
				.setNegativeButton(strNO, listenerNO).setNeutralButton(strCANCEL, null).create();
		alert.show();
	}

	final void startRefundPayment(CurrencyInfo paymembt, double payAmount, String orderNo) {
		// The shared progress dialog acts as a busy flag: while one is shown, this call starts no
		// thread and the refund is dropped.
		if (ProgressUtil.progressDialog == null) {
			String msg = getContext().getString(R.string.ProgressMessageWait);
			ProgressUtil.show(getContext(), msg);
			new ReturnBillThread(this, paymembt, payAmount, orderNo).start();
		}
	}

	/**
	 * Asks the cashier to confirm a refund of amount; only OK goes on, through
	 * RefundClickListener, while CANCEL just closes the alert.
	 */
	private void confirmRefundAmount(final CurrencyInfo payment, String msg, final double amount) {
		String strTitle = getContext().getString(R.string.app_name);
		String strOK = getContext().getString(R.string.OK);
		String strCANCEL = getContext().getString(R.string.CANCEL);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		OnClickListener listenerOK = new RefundClickListener(this, payment, amount);
		AlertDialog alert = builder.setTitle(strTitle).setMessage(msg).setPositiveButton(strOK, listenerOK)
				.setNegativeButton(strCANCEL, null).create();
		alert.show();
	}

	// 支付宝退款
	final void refundAliPay(double amount, String tradeNo) {
		try {
			CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
			if (payment == null) {
				Toast.makeText(getContext(), R.string.pospay_Message1027, Toast.LENGTH_LONG).show();
				return;
			}
			// Math.abs lets callers pass the amount with either sign; the dialog runs in return
			// mode on the field billNo and the original trade number.
			PayDialog payDialog = new PayDialog(getContext(), SaleWay.RETURN, billNo, Math.abs(amount), tradeNo);
			payDialog.resultCallback = new RefundPayCallback2(this, payment);
			payDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getContext(), e.toString(), 3);
		}
	}

	// 撤销 KoolPay 交易
	final void reverseKoolPay(Activity activity, String txnId) {
		try {
			Intent intent = new Intent();
			intent.setAction("cn.koolcloud.pos.PayExScreen");
			intent.putExtra("ex_action", "reverse");
			intent.putExtra("txnId", txnId);
			// The external screen's answer arrives through the activity's onActivityResult under
			// request code 150521; nothing comes back to this dialog directly.
			activity.startActivityForResult(intent, 150521);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getContext(), getContext().getString(R.string.posmain_Message0036), 3);
		}
	}

	private void processReturn(boolean isInputReturnQty) {

		// 如果不是销售小票
		if (currentBill.saleWay.getCode() != SaleWay.SALE.getCode()) {
			Toast.makeText(getContext(), R.string.BillRetrunMessage003, Toast.LENGTH_SHORT).show();
			return;
		}
		// Refunding needs the small-change, cash and Alipay payment types configured whatever the
		// bill was paid with; each missing one stops with its own message.
		CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.SmallChange.getCode());
		if (payment == null) {
			Toast.makeText(getContext(), R.string.pospay_Message1004, Toast.LENGTH_LONG).show();
			return;
		}

		payment = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
		if (payment == null) {
			Toast.makeText(getContext(), R.string.pospay_Message1003, Toast.LENGTH_LONG).show();
			return;
		}

		payment = PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
		if (payment == null) {
			Toast.makeText(getContext(), R.string.pospay_Message1027, Toast.LENGTH_LONG).show();
			return;

		}

		/****************************************************** 统计退货数量 ********************************************************************************/
		double totalReturnAmount = 0;
		boolean exceedLimit = false;
		lastReturnCount = 0;
		for (int i = 0; i < returnItems.size(); i++) {
			SaleFlow saleFlow = (SaleFlow) returnItems.get(i);
			// 直接就是全退
			if (isInputReturnQty) {
				// Full return takes what is still returnable, e.g. qty 5 with 2 already returned
				// gives 3.
				saleFlow.currentReturnQty = saleFlow.qty - saleFlow.returnQty;
			}
			// 退货数大于 退货限制数 |
			if (saleFlow.currentReturnQty > saleFlow.qty - saleFlow.returnQty) {
				totalReturnAmount = -1;
				exceedLimit = true;
				break;
			}
			// 忽略退为0的
			if (saleFlow.currentReturnQty <= 0) {
				continue;
			}
			// 累计退货金额
			lastReturnCount = saleFlow.currentReturnQty;
			// Each line is rounded to cents before summing, e.g. 3 × 1.25 = 3.75 and 1 × 2.5 = 2.5
			// give 6.25.
			double returnAmount = CommonUtils.roundDecimal(saleFlow.currentReturnQty * saleFlow.price, 2);
			totalReturnAmount += returnAmount;
		}

		// 全退时刷新列表
		if (!exceedLimit && isInputReturnQty) {
			// Only full returns refresh the list here, since they rewrote currentReturnQty on
			// every line.
			refreshList();
			returnAmountView.setText(String.valueOf(CommonUtils.roundSmallChange(SaleWay.RETURN, totalReturnAmount)));
		}

		if (exceedLimit) {
			return;
		}

		// Zero means no line had a positive quantity.
		if (lastReturnCount <= 0) {
			Toast.makeText(getContext(), R.string.BillRetrunMessage001, Toast.LENGTH_SHORT).show();
			return;
		}

		// The small-change rounding for returns is applied once to the sum, not per line.
		totalReturnAmount = CommonUtils.roundSmallChange(SaleWay.RETURN, totalReturnAmount);
		returnTotal = totalReturnAmount;

		/****************************************************** 退货统计完成 ********************************************************************************/
		resultLines.clear();
		refundLines.clear();

		CurrencyInfo paymentCash = null;
		CurrencyInfo paymentAliPay = null;
		CurrencyInfo paymentWxPay = null;
		CurrencyInfo paymentBank = null;

		try {
			// Any of these may stay null; each branch below checks the one it needs before use.
			paymentCash = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
			paymentAliPay = PosDatabase.queryPaymentByCode(PaymentType.AliPay.getCode());
			paymentWxPay = PosDatabase.queryPaymentByCode(PaymentType.WxPay.getCode());
			paymentBank = PosDatabase.queryPaymentByCode(PaymentType.BankCard.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each payment line opens its own prompt, all for the same returnTotal except the KoolPay
		// one, which shows the line's payAmount. A return inside the loop skips the remaining
		// lines, while prompts already opened stay up.
		for (NotNetPayFlow payFlow : (ArrayList<NotNetPayFlow>) billLines) {
			// Refunded as cash after confirmation. This check sits outside the else-if chain, so
			// it skips the branches below for the same line.
			if (payFlow.paymentId == 3) {
				String msg = getContext().getString(R.string.BillRetrunMessage0010, returnTotal + "");
				confirmRefundAmount(paymentCash, msg, returnTotal);
				continue;
			}
			if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.Cash.getCode())) {
				// 现金退金额
				String msg = getContext().getString(R.string.BillRetrunMessage0010, returnTotal + "");
				if (paymentCash == null) {
					Toast.makeText(getContext(), R.string.pospay_Message1003, Toast.LENGTH_LONG).show();
					return;
				}
				confirmRefundAmount(paymentCash, msg, returnTotal);
			} else if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.AliPay.getCode())) {
				// 支付宝退款
				String strPayCardInfo = ((NotNetPayFlow) billLines.get(0)).payCardNo; // 1411101847-65464444-332233222#1
				String outTradeNO = strPayCardInfo.substring(0, strPayCardInfo.indexOf("-"));
				if (TextUtils.isEmpty(outTradeNO)) {
					Toast.makeText(getContext(), R.string.BillRetrunMessage007, Toast.LENGTH_LONG).show();
					return;
				}
				String msg = getContext().getString(R.string.BillRetrunMessage006, returnTotal + "");
				if (paymentAliPay == null) {
					Toast.makeText(getContext(), R.string.pospay_Message1027, Toast.LENGTH_LONG).show();
					return;
				}
				confirmPayRefund(0, paymentAliPay, msg, outTradeNO, returnTotal);
			} else if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.WxPay.getCode())) {
				// 微信退款
				String cardNo = payFlow.payCardNo;
				if (TextUtils.isEmpty(cardNo)) {
					Toast.makeText(getContext(), R.string.BillRetrunMessage007, Toast.LENGTH_LONG).show();
					return;
				}
				String msg = getContext().getString(R.string.BillRetrunMessage0013, returnTotal + "");
				if (paymentWxPay == null) {
					Toast.makeText(getContext(), R.string.pospay_Message10271, Toast.LENGTH_LONG).show();
					return;
				}
				confirmPayRefund(1, paymentWxPay, msg, cardNo, returnTotal);
			} else if (koolPayReturn == true) {
				// KoolPay 退款
				String orderNo = getFirstLineNo();
				if (TextUtils.isEmpty(orderNo)) {
					Toast.makeText(getContext(), R.string.BillRetrunMessage007, Toast.LENGTH_LONG).show();
					return;
				}
				String msg = getContext().getString(R.string.BillRetrunMessage009, payFlow.payAmount + "");
				String strTitle = getContext().getString(R.string.app_name);
				String strOK = getContext().getString(R.string.OK);
				String strCANCEL = getContext().getString(R.string.CANCEL);
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				// OK hands the first line's order number to RetryClickListener.
				OnClickListener listenerOK = new RetryClickListener(this, orderNo);
				AlertDialog alert = builder.setTitle(strTitle).setMessage(msg).setPositiveButton(strOK, listenerOK)
						.setNegativeButton(strCANCEL, null).create();
				alert.show();
			} else if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.BankCard.getCode())) {
				// 银行卡退款
				String msg = getContext().getString(R.string.BillRetrunMessage0014, returnTotal + "");
				if (paymentBank == null) {
					Toast.makeText(getContext(), R.string.pospay_Message10271, Toast.LENGTH_LONG).show();
					return;
				}
				confirmRefundAmount(paymentBank, msg, returnTotal);
			} else if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.Score.getCode())) {
				String msg = getContext().getString(R.string.BillRetrunMessage0011, payFlow.payAmount + "");
				Toast.makeText(getContext(), R.string.pospay_Message51, Toast.LENGTH_LONG).show();
				return;
			} else if (payFlow.paymentCode.equalsIgnoreCase(PaymentType.ValueCard.getCode())) {
				String msg = getContext().getString(R.string.BillRetrunMessage0015, payFlow.payAmount + "");
				Toast.makeText(getContext(), R.string.pospay_Message52, Toast.LENGTH_LONG).show();
				return;
			}
		}

	}

	// 小票查询
	private synchronized void searchBill() {

		// This local shadows the billNo field, so a search does not move the previous/next
		// position.
		String billNo = billNoInput.getText().toString();
		if (TextUtils.isEmpty(billNo.trim())) {
			Toast.makeText(getContext(), R.string.BillQueryBillNoNotInput, Toast.LENGTH_SHORT).show();
			return;
		}

		// Same busy-flag guard as startRefundPayment: a search while a progress dialog shows is
		// ignored.
		if (ProgressUtil.progressDialog == null) {
			String msg = getContext().getString(R.string.ProgressMessageWait);
			ProgressUtil.show(getContext(), msg);
			new BillQueryThread(this, billNo).start();
		}
	}

	// 微信退款
	final void refundWxPay(double amount, String tradeNo) {
		try {
			CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.WxPay.getCode());
			if (payment == null) {
				Toast.makeText(getContext(), R.string.pospay_Message1027, Toast.LENGTH_LONG).show();
				return;
			}
			// Mirrors refundAliPay through WxPayDialog, with PayResultCallback taking the result.
			WxPayDialog wxPayDialog = new WxPayDialog(getContext(), SaleWay.RETURN, billNo, Math.abs(amount), tradeNo);
			wxPayDialog.resultCallback = new PayResultCallback(this, payment);
			wxPayDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getContext(), e.toString(), 3);
		}
	}

	final void refreshList() {
		// Requires onCreate to have installed the adapter.
		ItemReturnAdapter adapter = (ItemReturnAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empties the list, the payment lines and the print lines, and blanks both text views, ready
	 * for another bill.
	 */
	final void clearAll() {
		this.returnItems.clear();
		this.billLines.clear();
		refreshList();

		resultLines.clear();
		refundLines.clear();

		this.billNoView.setText("");
		this.returnAmountView.setText("");
	}

	final synchronized void submitReturn() {
		// The print thread reports 11 or 12 back to messageHandler.
		new ReturnByBillNoSubmitThread(this).start();
	}

	// KoolPay 退款
	public final void refundKoolPay(double amount, String koolPayOrder) {
		try {
			CurrencyInfo payment = PosDatabase.queryPaymentByCode(PaymentType.KoolPay.getCode());
			if (payment == null) {
				Toast.makeText(getContext(), R.string.pospay_Message1030, Toast.LENGTH_LONG).show();
				return;
			}
			// The amount is negated before the refund thread runs, e.g. 12.5 goes as -12.5.
			startRefundPayment(payment, -1 * amount, koolPayOrder);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getContext(), e.toString(), 3);
		}
	}

	// 控制事件
	@Override
	public final void onClick(View view) {
		int id = ((TextView) view).getId();
		switch (id) {
		case R.id.prbnBtnSearchBillData:
			searchBill();
			break;

		case R.id.prbnBtnPreBillNo: {
			// Bill numbers have 21 characters, the last four a sequence, e.g. ...0005 steps back
			// to ...0004.
			if (TextUtils.isEmpty(billNo) || billNo.length() != 21) {
				Toast.makeText(getContext(), R.string.BillRetrunMessage008, Toast.LENGTH_SHORT).show();
				return;
			}

			String noFlag = billNo.substring(0, billNo.length() - 4);
			String noFk = billNo.substring(billNo.length() - 4);
			int fk = CommonUtils.parseIntSafe(noFk);
			// Stops at sequence 1, so no number below 0001 is formed.
			if (fk > 1) {
				billNo = noFlag + String.format("%04d", fk - 1);
				billNoInput.setText(billNo);
				billNoInput.setSelection(billNoInput.length());
				searchBill();
			}
		}

			break;
		case R.id.prbnBtnNextBillNo: {
			if (TextUtils.isEmpty(billNo) || billNo.length() != 21) {
				Toast.makeText(getContext(), R.string.BillRetrunMessage008, Toast.LENGTH_SHORT).show();
				return;
			}
			String noFlag = billNo.substring(0, billNo.length() - 4);
			String noFk = billNo.substring(billNo.length() - 4);
			int fk = CommonUtils.parseIntSafe(noFk);
			// No upper bound: 9999 becomes 10000, a 22-character number that the next press
			// rejects.
			billNo = noFlag + String.format("%04d", fk + 1);
			billNoInput.setText(billNo);
			billNoInput.setSelection(billNoInput.length());
			searchBill();
		}

			break;
		case R.id.prbnBtnReurnOkey:
			try {
				String orderNo = getFirstLineNo();
				// A comma in the first line's number marks a mixed payment, which never counts as
				// a KoolPay return.
				boolean isMix = orderNo.contains(",");
				koolPayReturn = !isMix && billLines.size() == 1
						&& ((NotNetPayFlow) billLines.get(0)).paymentCode
								.equalsIgnoreCase(PaymentType.KoolPay.getCode());
				if (koolPayReturn) {
					// KoolPay bills are always refunded in full, even from the partial button.
					this.processReturn(true);
					return;
				}
				// Uses the quantities typed into the list.
				this.processReturn(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.prbnBtnReurnAll:
			try {
				String orderNo = getFirstLineNo();
				boolean isMix = orderNo.contains(",");
				koolPayReturn = !isMix && billLines.size() == 1
						&& ((NotNetPayFlow) billLines.get(0)).paymentCode
								.equalsIgnoreCase(PaymentType.KoolPay.getCode());
				// Full return for any bill, KoolPay or not.
				this.processReturn(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.prbnBtnReturnCancel:
			this.dismiss();
			break;

		default:

			break;
		}
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 设置布局
		this.setContentView(R.layout.dialog_posmain_return_by_bill_no);
		this.setCanceledOnTouchOutside(false);
		// 关联界面控件
		this.billNoInput = ((EditText) this.findViewById(R.id.prbnEtBox));
		this.billNoView = ((TextView) this.findViewById(R.id.prbnTvBillNo)); // 小票金额
		this.returnAmountView = ((TextView) this.findViewById(R.id.prbnTvReturnAmount)); // 退款金额
		this.findViewById(R.id.prbnBtnPreBillNo).setOnClickListener(this); // 上一个小票按钮
		this.findViewById(R.id.prbnBtnNextBillNo).setOnClickListener(this); // 下一个小票按钮
		this.findViewById(R.id.prbnBtnReurnOkey).setOnClickListener(this); // 部分退
		this.findViewById(R.id.prbnBtnReurnAll).setOnClickListener(this); // 全退
		this.findViewById(R.id.prbnBtnReturnCancel).setOnClickListener(this);// 关闭
		this.findViewById(R.id.prbnBtnSearchBillData).setOnClickListener(this);// 查询
		this.listView = (ListView) this.findViewById(R.id.prbnListView);
		this.listView.setAdapter(new ItemReturnAdapter(this.getContext(), this.returnItems)); // 退货ListView
	}

	@Override
	public final void onWindowAttributesChanged(WindowManager.LayoutParams p) {
		// 设置Dialog的 高 ，宽
		p.width = (int) (ApplicationExt.displayMetrics.widthPixels * 0.85F);
		p.height = (int) (ApplicationExt.displayMetrics.heightPixels * 0.72F);
		super.onWindowAttributesChanged(p);
	}

}
