/*
 * Collects a member recharge: the credited amount in rechargeMoneyEdit, the paid amount in
 * payMoneyEdit, a payment way and, for some ways, a card or barcode number. onClick validates
 * these and routes by selectedWay.code. Cash, and bank cards off the 8916 model, call
 * submitRecharge at once; the other ways start a payment whose callback calls it later.
 * submitRecharge hands the amounts to MemberSavingThread, whose message 8 reaches payHandler and
 * closes the dialog. Views, context and the pay helpers are set in onCreate, which Dialog runs on
 * first show, so the other methods need the dialog shown first.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JLT.p800sdk.P800Hal;
import com.taltetro.cloud.pos.alipay.AliUtil2;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.print.JieBaoPrinter;
import com.taltetro.cloud.pos.print.PrintManager2;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.pos.weixin.WxUtil;
import com.taltetro.cloud.rpos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会员储值
 */
public final class RechargeDialog extends Dialog implements OnClickListener{
	/**
	 * Owning activity; it also holds the shared payResultCallback and payPlugin slots, the
	 * Bluetooth printer and the 8916 model check.
	 */
	PosMainActivity activity;
	private TextView cancelView,sureView;
	/**
	 * rechargeMoneyEdit holds the amount credited to the member and is sent as SavingRemainAmt;
	 * payMoneyEdit is sent as RealAmount.
	 */
	EditText payMoneyEdit,rechargeMoneyEdit;// 实付金额
	/**
	 * AmountWatcher shows this while the credited amount is negative.
	 */
	TextView warnView;
	/**
	 * Card or barcode number, filled by typing, by scanHandler or by PosPayCallback, and sent as
	 * PayCardNo for every way except SYT.
	 */
	EditText cardNumEdit;
	private LinearLayout payWayLayout,sytLayout,wxLayout,bankLayout;
	private TextView nameView;
	private ImageView wxIcon,alipayIcon,bankIcon,rmbIcon,sytIcon;
	private ImageView wxIndicator,alipayIndicator,bankIndicator,cashIndicator,sytIndicator;
	private Button  scanButton;

	/**
	 * When set, a successful save reports the payment way id here instead of showing a toast.
	 */
	public PaymentListener resultListener;
	/**
	 * Null until onCreate assigns the activity to it.
	 */
	Context context;
	private WxUtil wxUtil;
	private AliUtil2 aliUtil;

	/**
	 * Null until a way icon is tapped, and still null if the database lookup threw; tvSure refuses
	 * to go on while it is null.
	 */
	CurrencyInfo selectedWay;
	private OrderItem payment;
	PrintManager2 payHelper = new PrintManager2();
	
	private final int code_success = 101;
	private final int code_fail = 102;
	
	/**
	 * Member whose stored value is changed; MemberSavingThread sends it in hex.
	 */
	long memberId;
	
	/**
	 * Passed to the scanner trigger; while it is 0, ScanTask stops after one barcode.
	 */
	byte scanTrigger = 0;
	/**
	 * Stop flag for ScanTask's loop. cancel() and a single-trigger read set it, and the scan
	 * button clears it before starting a new loop.
	 */
	boolean cancelled = false;

	private Thread scanThread;
	
	/**
	 * Built during construction, so it delivers ScanTask's barcodes on the thread that built the
	 * dialog.
	 */
	Handler scanHandler = new ScanResultHandler(this);

	/**
	 * Only stores the arguments; views and helpers wait for onCreate.
	 */
	public RechargeDialog(PosMainActivity activity,long memberId) {
		super(activity, R.style.DialogMorePay);
		this.activity = activity;
		this.memberId = memberId;
	}
	
	/**
	 * Returns null when the database query throws; otherwise it returns whatever the query gives
	 * for that code.
	 */
	private static CurrencyInfo loadPayWay(String paywayCode){
		CurrencyInfo payway = null;
		try {
			payway = PosDatabase.queryPaymentByCode(paywayCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payway;
	}
	/**
	 * True for any text Double.parseDouble accepts, such as "12.5", " 3 " or "1e2"; false for ""
	 * or "abc".
	 */
	private static boolean isAmount(String text){
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	/**
	 * Converts payMoneyEdit to whole cents for the pay intent. Math.round rather than a cast keeps
	 * "12.34", whose product may land just under 1234, at 1234. PosPayCallback then takes the
	 * result, and a failure such as no activity for the intent shows a toast instead.
	 */
	private void startPosPay(int payway,int requestCode) {
		try {
			double money = Double.parseDouble(payMoneyEdit.getText()
					.toString()) * 100;
			Bundle b  = new Bundle();
			b.putInt("amount", (int)Math.round(money));
			b.putInt("payway", payway);
			b.putInt("transactionType", 1);
			
			Intent vInt = new Intent("com.jl.pay");
			vInt.putExtras(b);
			activity.startActivityForResult(vInt, requestCode);
			activity.payResultCallback = new PosPayCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getContext(),
					getContext().getString(R.string.posmain_Message0037), 3);
		}
	}

	CloudUtil cloudUtil;
	/**
	 * Uses context, so it must run after onCreate. cloudUtil is assigned before the thread starts
	 * because MemberSavingThread reads it, and both amounts are read here on the calling thread.
	 */
	final void submitRecharge(String cardNo){
		ProgressUtil.show(context, R.string.wait);
		cloudUtil = new CloudUtil(context);
		String realAmount = payMoneyEdit.getText().toString();
		String memberRemain = rechargeMoneyEdit.getText().toString();
		
		MemberSavingThread memberSavingThread = new MemberSavingThread(
				RechargeDialog.this, cardNo, realAmount, memberRemain);
		memberSavingThread.start();
	}
	/**
	 * Prints the recharge slip for orderItem when a printer is configured. The "isPosin"
	 * preference "5" forces printer type 6, and type 0 prints nothing. UsePrinter 9 prints
	 * synchronously on the calling thread; any other value hands the job to PayThread2.
	 */
	public final void startRecharge(OrderItem orderItem){
		payment = orderItem;
		String printer = "";
		boolean	 result = false;
		printer = activity.getSharedPreferences("isPosin",
				Context.MODE_PRIVATE).getString("isPosin", "0");
		if (printer.equals("5")) {
			payHelper.printerType = 6;
		}
				
		if(payHelper.getPrinterType()!=0){
			String errinfo = activity.getString(R.string.pospay_Message1019);
			ProgressUtil.setMessage(errinfo);
			result = true;
		}
		
		//界保
		if(result){
			int UsePrinter = CommonUtils.parseIntSafe(PosDatabase.getSysParm(
					"UsePrinter", "0"));
			if (UsePrinter == 9) {
				JieBaoPrinter pt = new JieBaoPrinter(context);
				try {
					String money = payMoneyEdit.getText().toString();
					double dMoney = Double.parseDouble(money);
					String memberRemain = rechargeMoneyEdit.getText().toString();
					double dMoneyRemain = Double.parseDouble(memberRemain);
					// The credited amount comes before the paid amount, and both pass through
					// double, so "50" prints as "50.0".
					pt.printMemberRecharge(selectedWay, orderItem, dMoneyRemain+"", dMoney+"");
					Message msg = payHandler.obtainMessage();
					msg.what = code_success;
					payHandler.sendMessage(msg);					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = payHandler.obtainMessage();
					msg.what = code_fail;
					payHandler.sendMessage(msg);
				}
								
			}else{
				new PayThread2(this,orderItem).start();
			}
		}
	}
	/**
	 * A field initializer, so it delivers on the constructing thread; MemberSavingThread posts 8
	 * to it and also hands it to the request call.
	 */
	final Handler payHandler = new PayResultHandler2(this);
	@Override
	public void cancel(){
		super.cancel();
		LogUtil.info("RechargeDialog---------cancel()");
		cancelled = true;
	}
	
	@Override
	public void onClick(View v) {
		Boolean flags = false;
		switch (v.getId()) {
		case R.id.tvCancel:
			cancel();
			break;
		case R.id.textviewScan:
			// Scanning is only wired for the 8916 model. Clearing cancelled lets a new loop run
			// after a cancel or a single read; a tap while a scan still runs is ignored.
			if(activity.isModel8916() && (scanThread == null || !scanThread.isAlive())){
				cancelled  = false;
				scanThread = new Thread(new ScanTask(this));
				scanThread.start();
			}
			break;
		case R.id.tvSure:
			//隐藏键盘
			EditText mEdit = (EditText)findViewById(R.id.etCardNum);
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);    
			imm.hideSoftInputFromWindow(mEdit.getWindowToken(),0);
			//防止连续点击
			if(ClickGuard.isFastClick()){
				return;
			}
			// Checks run in order and the first failure shows its own toast: empty credited
			// amount, empty paid amount, either one not numeric, sign mismatch, no way chosen,
			// then a missing card number.
			if (TextUtils.isEmpty(rechargeMoneyEdit.getText().toString())) {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.RechargeMoneyNoEmpty),
						Toast.LENGTH_SHORT).show();
				flags = false;
			}else if(TextUtils.isEmpty(payMoneyEdit.getText().toString())){
				Toast.makeText(context, context.getResources().getString(R.string.RealmonetNoEmpty), Toast.LENGTH_SHORT).show();
				flags = false;
			}else if(!isAmount(rechargeMoneyEdit.getText().toString()) || !isAmount(payMoneyEdit.getText().toString())){
				Toast.makeText(context, context.getResources().getString(R.string.ThisFieldInvilid), Toast.LENGTH_SHORT).show();
				flags = false;
			}else if(Double.valueOf(rechargeMoneyEdit.getText().toString()) > 0 && Double.valueOf(payMoneyEdit.getText().toString()) < 0){
				Toast.makeText(context, context.getResources().getString(R.string.RechargeMoneyVerify), Toast.LENGTH_SHORT).show();
				flags = false;
			}else if(Double.valueOf(rechargeMoneyEdit.getText().toString()) < 0 && Double.valueOf(payMoneyEdit.getText().toString()) >= 0){
				Toast.makeText(context, context.getResources().getString(R.string.RechargePayMoneyVerify), Toast.LENGTH_SHORT).show();
				flags = false;
			}else if(selectedWay==null){
				Toast.makeText(context, context.getResources().getString(R.string.RechargeMoneyWay), Toast.LENGTH_SHORT).show();
				flags = false;
			}else{
				// A card number is needed only off the 8916 model, and only for ways other than
				// CAS and SYT.
				if(!activity.isModel8916()
						&& !Boolean.valueOf(selectedWay.code.equals("CAS")||selectedWay.code.equals("SYT"))
						&& TextUtils.isEmpty(cardNumEdit.getText().toString())){
					Toast.makeText(context, context.getResources().getString(R.string.RechargeMoneyCardNo), Toast.LENGTH_SHORT).show();
					flags = false;
				}else{
				
					flags = true;
				}
				
			}
			
			// Cash, and bank cards off the 8916 model, save at once. The other branches only start
			// a payment and leave submitRecharge to the callbacks registered in onCreate and
			// startPosPay.
			if(flags){
				final String money = payMoneyEdit.getText().toString();
				final String cardNo = cardNumEdit.getText().toString();
				if (selectedWay.code.equals("WX")) {
					if(activity.isModel8916()){
						startPosPay(2, 89162);
					}else{
						// Off the 8916 model, WX needs the wx_sub_mch_id system parameter; when it
						// is empty only a toast is shown.
						if (PosDatabase.getSysParm("wx_sub_mch_id", "")
								.equals("")) {
							ToastUtil.show(context, context.getResources()
									.getString(R.string.wxnosetmuchid),
									Toast.LENGTH_SHORT);
						} else {
							wxUtil.startMicropay(cardNo, money, "");
						}
					}
					
				} else if (selectedWay.code.equals("ZFB")) {
					if(activity.isModel8916()){
						startPosPay(2, 89163);
					}else{
						// Likewise, ZFB needs isUserAliPayV2 to be non-empty.
						if (PosDatabase.getSysParm("isUserAliPayV2", "")
								.equals("")) {
							ToastUtil.show(context, context.getResources()
									.getString(R.string.alinosetmuchid),
									Toast.LENGTH_SHORT);
						} else {
							try {
								// Formatting now and parsing it back drops the milliseconds, so
								// 12:00:05.789 becomes the millisecond time of 12:00:05.000,
								// passed as a decimal string.
								aliUtil.startPay(cardNo, money, String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).getTime()), "",SaleWay.SALE);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (selectedWay.code.equals("SYT")) {
					// SYT takes the amount in cents as a string: "8.5" gives 850, sent as "850".
					int salePrice = (int)Math.round(CommonUtils.parseDoubleSafe(money) * 100);
					try {
						Intent intent = new Intent();
						intent.setAction("cn.koolcloud.pos.PayExScreen");
						intent.putExtra("ex_action", "pay");
						intent.putExtra("transAmount", String.valueOf(salePrice));
						activity.startActivityForResult(intent, 150521);
						activity.payResultCallback = new PosPayCallback(this);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.show(getContext(),
								getContext().getString(R.string.posmain_Message0036), 3);
					}
				} else if(selectedWay.code.equals(PaymentType.BankCard.getCode())){
					// Bank cards go through the device payment only on the 8916 model; otherwise
					// the recharge is saved without a card payment step.
					if(activity.isModel8916()){
						startPosPay(1, 89161);
					}else{
						submitRecharge("");
					}
				}else {
					submitRecharge("");
				}
			}
			break;
		case R.id.ivWxpay:
			// Way icons only switch indicators, the hint and the number row, then load
			// selectedWay. WX and ZFB show the scan button and hide the number row on 8916, where
			// startPosPay handles the payment.
			scanButton.setVisibility(View.VISIBLE);
			wxIndicator.setVisibility(View.VISIBLE);
			alipayIndicator.setVisibility(View.GONE);
			bankIndicator.setVisibility(View.GONE);			
			cashIndicator.setVisibility(View.GONE);
			if(activity.isModel8916()){
				payWayLayout.setVisibility(View.GONE);
			}else{
				payWayLayout.setVisibility(View.VISIBLE);
			}
			sytIndicator.setVisibility(View.GONE);
			cardNumEdit.setHint(R.string.pospay_wxpaybarcode_hint);
			nameView.setText(context.getResources().getString(R.string.mobilePayNo));
			selectedWay = loadPayWay(PaymentType.WxPay.getCode());
			break;
		case R.id.ivAlipay:
			wxIndicator.setVisibility(View.GONE);
			
			scanButton.setVisibility(View.VISIBLE);

			alipayIndicator.setVisibility(View.VISIBLE);
			bankIndicator.setVisibility(View.GONE);			
			cashIndicator.setVisibility(View.GONE);
			if(activity.isModel8916()){
				payWayLayout.setVisibility(View.GONE);
			}else{
				payWayLayout.setVisibility(View.VISIBLE);
			}
			sytIndicator.setVisibility(View.GONE);
			cardNumEdit.setHint(R.string.pospay_alipaybarcode_hint);
			nameView.setText(context.getResources().getString(R.string.mobilePayNo));
			selectedWay = loadPayWay(PaymentType.AliPay.getCode());

			break;
		case R.id.ivBank:
			wxIndicator.setVisibility(View.GONE);
			alipayIndicator.setVisibility(View.GONE);
			
			scanButton.setVisibility(View.GONE);
			
			bankIndicator.setVisibility(View.VISIBLE);			
			cashIndicator.setVisibility(View.GONE);
			if(activity.isModel8916()){
				payWayLayout.setVisibility(View.GONE);
			}else{
				payWayLayout.setVisibility(View.VISIBLE);
			}
			sytIndicator.setVisibility(View.GONE);
			cardNumEdit.setHint("");
			nameView.setText(context.getResources().getString(R.string.bankNo));
			selectedWay = loadPayWay(PaymentType.BankCard.getCode());

			break;
		case R.id.ivSyt:
			wxIndicator.setVisibility(View.GONE);
			alipayIndicator.setVisibility(View.GONE);
			
			scanButton.setVisibility(View.GONE);
			
			bankIndicator.setVisibility(View.GONE);
			cashIndicator.setVisibility(View.GONE);
			
			sytIndicator.setVisibility(View.VISIBLE);

			// SYT and cash always hide the number row, which matches their exemption from the card
			// number check.
			payWayLayout.setVisibility(View.GONE);
			selectedWay = loadPayWay(PaymentType.KoolPay.getCode());
			break;
		case R.id.ivRmb:
			wxIndicator.setVisibility(View.GONE);
			alipayIndicator.setVisibility(View.GONE);
			
			scanButton.setVisibility(View.GONE);
			
			bankIndicator.setVisibility(View.GONE);			
			cashIndicator.setVisibility(View.VISIBLE);
			sytIndicator.setVisibility(View.GONE);
			payWayLayout.setVisibility(View.GONE);
			selectedWay = loadPayWay(PaymentType.Cash.getCode());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setTitle(R.string.MemberDialogTitleRecharge);
		// Touches outside do not close it, so it closes through tvCancel, back, or a successful
		// save.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_recharge);
		// context must be set before WxUtil and AliUtil2 are built from it.
		context = activity;
		wxUtil = new WxUtil(this.context);
		aliUtil = new AliUtil2(this.context);
		sureView = (TextView) findViewById(R.id.tvSure);
		payWayLayout = (LinearLayout) findViewById(R.id.ll);
		nameView = (TextView) findViewById(R.id.tvName);
		cancelView = (TextView) findViewById(R.id.tvCancel);
		warnView = (TextView) findViewById(R.id.tvWarn);
		cardNumEdit = (EditText) findViewById(R.id.etCardNum);
		payMoneyEdit = (EditText) findViewById(R.id.etPayMoney);
		rechargeMoneyEdit = (EditText) findViewById(R.id.etRechargeMoney);
		scanButton = (Button) findViewById(R.id.textviewScan);
		wxIcon = (ImageView) findViewById(R.id.ivWxpay);
		alipayIcon = (ImageView) findViewById(R.id.ivAlipay);
		bankIcon = (ImageView) findViewById(R.id.ivBank);
		rmbIcon = (ImageView) findViewById(R.id.ivRmb);
		sytIcon = (ImageView) findViewById(R.id.ivSyt);
		wxIndicator = (ImageView) findViewById(R.id.iv1);
		alipayIndicator = (ImageView) findViewById(R.id.iv2);
		bankIndicator = (ImageView) findViewById(R.id.iv3);
		cashIndicator = (ImageView) findViewById(R.id.iv4);
		sytIndicator = (ImageView) findViewById(R.id.iv5);

		sytLayout = (LinearLayout) findViewById(R.id.flSyt);
		bankLayout = (LinearLayout) findViewById(R.id.flBank);
		wxLayout = (LinearLayout) findViewById(R.id.llwx);

		
		sureView.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		wxIcon.setOnClickListener(this);
		alipayIcon.setOnClickListener(this);
		bankIcon.setOnClickListener(this);
		rmbIcon.setOnClickListener(this);
		sytIcon.setOnClickListener(this);
		
		// isKoolpos "1" offers SYT in place of the bank and WX rows.
		final String isKool = PosDatabase.getSysParm("isKoolpos", "0");

		
		rechargeMoneyEdit.addTextChangedListener(new AmountWatcher(this));
		if (isKool.equals("1")) {
			bankLayout.setVisibility(View.GONE);
			sytLayout.setVisibility(View.VISIBLE);
			wxLayout.setVisibility(View.GONE);
			payWayLayout.setVisibility(View.GONE);
		}
		if(activity.isModel8916()){
			payWayLayout.setVisibility(View.GONE);
		}
		// Registers this dialog's callbacks on the pay helpers and in the activity's payPlugin
		// slot, replacing what was there, so results of payments started here reach
		// submitRecharge.
		wxUtil.cancelCallback = new WxPayCallback2(this);
		aliUtil.tradeTask = new AliPayCallback2(this);
		activity.payPlugin = new RechargeCallback(this);
		//ipos 接口初始化
		if(activity.isModel8916()){
			// Sets up the scanner environment on the 8916 model, the only model on which the scan
			// button starts ScanTask.
			P800Hal.setup_env();
		}
	}
}
