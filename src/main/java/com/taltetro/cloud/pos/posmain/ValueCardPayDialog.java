/*
 * Payment dialog that pays a sale either from a member's stored balance or with points, depending
 * on dialogType. The member comes from the sale bill, from a keyword search, from a card reader or
 * from a swipe broadcast. The search and the readers are given the shared handler, and the static
 * helpers fill the views from the member field. onCreate picks the readers from saved settings and
 * system parameters, onStart starts them and onStop stops them. Confirming checks the amount
 * against the total and hands the check to a background thread.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pax.api.MagException;
import com.pax.api.MagManager;
import com.taltetro.cloud.mifare.JieBaoReader;
import com.taltetro.cloud.mifare.KoolCardReader;
import com.taltetro.cloud.mifare.MemberCardReader;
import com.taltetro.cloud.mifare.RfCardManager;
import com.taltetro.cloud.mifare.SwipeMemberCardService;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.print.PrinterHardware;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.TextViewUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueCardPayDialog extends Dialog implements View.OnClickListener{

	EditText memberInput;//会员输入框
	private LocalBroadcastManager broadcastManager;
	Tag nfcTag;
	private LinearLayout scoreLayout;

	/**
	 * Created with the dialog, but registered only when onCreate sets up koolCardReader, and
	 * unregistered under the same condition in onStop.
	 */
	private MyReceiver receiver = new MyReceiver(this);
	TextView rechargeButton;
	private TextView searchButton;
	private TextView cancelButton;
	Context context;
	PosMainActivity activity;
	private int dialogType;//0 = 储值卡支付， 1 = 积分支付

	TextView memberIdView;
	TextView memberNameView;
	TextView scoreView;
	private TextView payScoreView;
	TextView phoneView;
	TextView valueView;

	private TextView sureButton;
	private TextView payMoneyTitleView;
	private TextView payScoreTitleView;
	private TextView toPayTitleView;

	EditText passwordInput;
	private TextView titleView;
	TextView payMoneyView;
	EditText toPayInput; //本次支付输入框

	private TextView readButton;

	double totalAmount;//要支付的金额
	double payAmount;//输入的支付金额
	int payScore;//支付的积分

	private final int rechargeRequestCode = 14;
	private final int scoreRequestCode= 16;

	private ApplicationExt appExt=null;
	KoolCardReader koolCardReader;

	/**
	 * onCreate's isPosin check sets at most one of icCardReader, mifare10Reader and jieBaoReader;
	 * the others stay null, and the null checks in onStart, onStop and onClick rely on that.
	 */
	private RfCardManager icCardReader = null;
	private MemberCardReader mifare10Reader = null;

	private String cardNo= "";
    PaymentDialog saleOrder;
    /**
     * Holds the member found by a search, or one built in onClick from memberInfo when recharge is
     * pressed before any search. It is null until then, so several paths fall back to
     * memberInfo.id.
     */
    OrderItem member;
    private String posInFlag;

	JieBaoReader jieBaoReader;
	private CardReadListener cardReadListener;
	CloudUtil cloudUtil;
	TextView changePasswordButton;
	/**
	 * The same object as the sale bill's memberInfo, so a change made here, such as onCreate
	 * setting id to 0, also changes the bill's member. An id of 0 is treated as no member.
	 */
	TradeInfo memberInfo;

	/**
	 * Shared by the member search, the card readers and the swipe receiver, whose results come
	 * back as messages through it.
	 */
	final Handler handler = new PayHandler(this);

	public ValueCardPayDialog(Context context, PosMainActivity activity, double totalAmount, PaymentDialog saleOrder, int dialogType) {
		super(context, R.style.DialogMorePay);

		this.context = context;
		this.activity = activity;
		this.totalAmount = totalAmount;
		this.saleOrder = saleOrder;
		this.memberInfo = this.activity.saleBill.memberInfo;
		this.dialogType = dialogType;
	}

	// 填入会员号并全选
	static void setMemberCode(ValueCardPayDialog dialog, String code)
	{
		dialog.memberInput.setText(code);
		// Selecting the whole code means the next typed character replaces it.
		dialog.memberInput.setSelection(0, dialog.memberInput.length());
	}

	/**
	 * Without the recharge right, a grant prompt is shown, and onRechargeGranted later calls back
	 * in with true. With the right, a member whose giftFlag is false gets a confirm prompt first,
	 * while a true giftFlag opens the recharge dialog directly.
	 */
	final void checkRechargeAuth(boolean allowRecharge)
	{
		if(!allowRecharge){
			CommonUtils.showGrantMessage(context, R.string.grant_title_013, PosRight.recharge, new GrantCallback(this));
		}
		else{
			Boolean giftFlag = member.giftFlag;
			// onPasswordChanged sets giftFlag to true, so once a password has been set, this path
			// opens the recharge dialog without the prompt.
			if(!giftFlag){
				String message = context.getString(R.string.nopwd);
				String btnText1 = context.getString(R.string.OK);
				String btnText2 = context.getString(R.string.CANCEL);
				ToastUtil.showConfirm(context, message, 0,new MemberInfoClickListener(this, member.id),  btnText1, new PayClickListener2(this),btnText2);
			}
			else{
				showRechargeDialog();
			}
		}
	}

    /**
     * Blank keywords only mark the input with an error. Otherwise the progress indicator is shown
     * and a fresh OrderItem is handed to the request to be filled, with the reply sent to handler.
     */
    final void searchMember() {

		String keywords = memberInput.getText().toString().trim();
		if (TextUtils.isEmpty(keywords))
		{
			memberInput.setError(activity.getResources().getString(R.string.ThisFieldInvilid));
		}
		else
		{
			// Clears any earlier error once the input is valid.
			memberInput.setError(null);
			ProgressUtil.show(activity, R.string.ProgressMessageWait);
			BindingRequester bindingRequester = new BindingRequester(activity,  handler);
			// member is replaced before the reply arrives, so until then it holds an empty item,
			// not the previous member.
			member = new OrderItem();
			bindingRequester.MemberGet(keywords, "api/clientmember/memberget", member);
		}
	}

	// 显示查询到的会员信息
	static void showMemberInfo(ValueCardPayDialog dialog)
	{
		dialog.memberIdView.setText(dialog.member.itemCode);
		dialog.memberNameView.setText(dialog.member.itemName);
		dialog.phoneView.setText(dialog.member.barcode);
		dialog.scoreView.setText(dialog.member.sortNo + "");
		// A missing balance, or the text "null", shows as 0; any other balance is parsed and
		// passed through roundDecimal with 2 places.
		if (dialog.member.extraText != null && !dialog.member.extraText.equals("null")) {
			double balance = CommonUtils.roundDecimal(CommonUtils.parseDoubleSafe(dialog.member.extraText), 2);
			dialog.valueView.setText(balance + "");
		} else {
			dialog.valueView.setText("0");
		}
		// onCreate disables recharge and password change when the sale has no member, so a found
		// member enables them here.
		dialog.rechargeButton.setEnabled(true);
		dialog.rechargeButton.setTextColor(dialog.activity.getResources().getColor(R.color.blue_high_light_text_color_list));
		dialog.changePasswordButton.setEnabled(true);
		dialog.changePasswordButton.setTextColor(dialog.activity.getResources().getColor(R.color.blue_high_light_text_color_list));
		// Refills the pay field with the current payAmount, which onCreate starts at totalAmount.
		dialog.toPayInput.setText(dialog.payAmount + "");
	}

	static String getRfPassword(ValueCardPayDialog dialog)
	{
		// Builds a fresh CloudUtil instead of using the cloudUtil field, which is only set in
		// onCreate.
		return new CloudUtil(dialog.context).GetUserData("RFRWPASS");
	}

	static void onRechargeGranted(ValueCardPayDialog dialog)
	{
		// Repeats the recharge check as if the right were held, once authorization has been
		// granted.
		dialog.checkRechargeAuth(true);
	}

	static JSONObject buildRequestParams(ValueCardPayDialog dialog) throws JSONException
	{
		JSONObject object = new JSONObject();
		// cloudUtil is assigned in onCreate, so this must run after the dialog has been created.
		object.put("AppName", dialog.cloudUtil.AppName());
		object.put("PKV", dialog.cloudUtil.PKV());
		object.put("TenantCode", dialog.cloudUtil.RequestTenantCode());
		object.put("SessionKey", dialog.cloudUtil.RequestSessionKey());
		return object;
	}

    /** A password was set for a member that had none: the recharge goes on. */
    final void onPasswordChanged() {
    	// member is null when only the sale's own member has been used. The flag is then left
    	// alone, and the recharge dialog falls back to memberInfo.id.
    	if (member != null)
    		member.giftFlag = true;
    	showRechargeDialog();
    }

    public final void showRechargeDialog() {
    	// Recharges the searched member if there is one, otherwise the sale's member, and reports
    	// back through a ValueCallback on this dialog.
    	long memberId = member != null ? member.id : memberInfo.id;
        final RechargeDialog dialog  = new RechargeDialog(activity, memberId);
        dialog.resultListener=new ValueCallback(this);
        dialog.show();
    }

	public final void calcExchangeScore()
    {
        String def = "";
        double worthAmount, forPaying;
		String scoreWorth = PosDatabase.getSysParm("ExchangeScoreWorthAmount", def);
		String scoreExchange = PosDatabase.getSysParm("ExchangeScoreForPaying", def);
		worthAmount = CommonUtils.parseDoubleSafe(scoreWorth);
		forPaying = CommonUtils.parseDoubleSafe(scoreExchange);
        // Points = payAmount × ExchangeScoreForPaying ÷ ExchangeScoreWorthAmount, truncated toward
        // zero by the int cast. For example, payAmount 25 with ForPaying 3 and WorthAmount 2 gives
        // 37.5, shown as 37. If WorthAmount comes out as 0, the double division gives infinity
        // (NaN when payAmount is also 0), and the cast yields Integer.MAX_VALUE (or 0).
        payScore = (int)(payAmount * forPaying / worthAmount);
        payScoreView.setText(""+payScore);
    }


	@Override
	public final void onClick(View view) {

		// Returns early when ClickGuard reports a fast click, so a quick double tap on Sure cannot
		// start two check threads.
		if (ClickGuard.isFastClick()) {
			return;
		}
		switch (view.getId())
		{
			case R.id.tvCancel:
				dismiss();
				break;
			case R.id.tvSure:
				// Paying more than the total is refused; an amount equal to or below the total
				// goes on.
				if (payAmount > totalAmount){
					ToastUtil.show(activity, activity.getString(R.string.valuetoobig), 3);
					return;
				}
				// dialogType 0 checks the stored-value payment on a background thread with the
				// wait indicator up; any other type takes the points path.
				if (dialogType == 0){
					ProgressUtil.show(activity, R.string.wait);
					new CardPayCheckThread(this).start();
				}
				else{
					// An empty points view makes Sure do nothing, and a points value of 0 gives
					// the not-enough message.
					if(!TextUtils.isEmpty(scoreView.getText().toString())) {
						if (Integer.parseInt(scoreView.getText().toString()) == 0){
							ToastUtil.show(activity, activity.getString(R.string.scorenoenogh), 3);
							return;
						}
						if (activity.saleBill.saleWay == SaleWay.RETURN) {
							// On a return sale the points are forced negative, so 37 becomes -37
							// and a value that is already negative stays negative.
							payScore = -Math.abs(payScore);
						}
						ProgressUtil.show(activity, R.string.wait);
						new ScorePayCheckThread(this).start();
					}

				}
				break;
			case R.id.tvRecharge:
				appExt = (ApplicationExt) activity.getApplicationContext();
				// Recharge is refused while the application's session flag is "N".
				if (appExt.sessionFlag.equals("N")){
					ToastUtil.show(context, context.getResources().getString(R.string.noequipmentallow), 0);
					return;
				}
				// Recharge needs a member code in the input. When no search has run, member is
				// built from memberInfo, copying isSaving, tradeStatus, id and voided into the
				// fields that the checks below read.
				if (memberInput.getText().toString() != null && !memberInput.getText().toString().equals("")){
					if(member == null) {
						member = new OrderItem();
						member.statusFlag = memberInfo.isSaving;
						member.taxCode = memberInfo.tradeStatus;
						member.id = memberInfo.id;
						member.giftFlag = memberInfo.voided;
					}
					// A statusFlag of "N" blocks recharge, and so does any taxCode other than "0".
					if (member.statusFlag.equals("N")){
						ToastUtil.show(context, context.getResources().getString(R.string.membernocharge), 0);
						return;
					}
					if (!member.taxCode.equals("0")){
						ToastUtil.show(context, context.getResources().getString(R.string.memberisstop), 0);
						return;
					}
					// The grant check is given appExt.screenWidth and the recharge right's code,
					// and its result chooses the branch taken in checkRechargeAuth.
					boolean allowRecharge = CommonUtils.checkGrant(appExt.screenWidth, PosRight.recharge.getCode());
					checkRechargeAuth(allowRecharge);
				}
				else{
					ToastUtil.show(context, context.getResources().getString(R.string.searchmemberfirst), 0);
				}
				break;

			case R.id.tvSearch:
				searchMember();
				break;

			case R.id.tvRead:
				// Read triggers every reader that onCreate set up, which may be none, one or both
				// of these.
				if (koolCardReader != null){
					koolCardReader.search();
				}
				if (icCardReader != null){
					icCardReader.readCard();
				}
				break;

			case R.id.tvChangePassword:
				// Same fallback as showRechargeDialog: the searched member first, otherwise the
				// sale's member.
				long memberId = member != null? member.id : memberInfo.id;
				ChangePasswordDialog dialog = new ChangePasswordDialog(activity, memberId, this, 1);
				dialog.show();
				break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resizes the window for the soft keyboard and keeps the keyboard hidden when the dialog
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_valuecardpay);
		// Taps outside the dialog are ignored, so only its own buttons or the back key close it.
		setCanceledOnTouchOutside(false);
		payMoneyTitleView = ((TextView) findViewById(R.id.tvPaymoneyTitle));
		payScoreTitleView = ((TextView) findViewById(R.id.tvPayScoreTitle));
		toPayTitleView = ((TextView) findViewById(R.id.etToPayTitle));

		titleView = ((TextView) findViewById(R.id.tvTitle));
		memberIdView = ((TextView) findViewById(R.id.tvMemberId));
		memberNameView = ((TextView) findViewById(R.id.tvName));
		scoreView = ((TextView) findViewById(R.id.tvScore));
		phoneView = ((TextView) findViewById(R.id.tvPhone));
		valueView = ((TextView) findViewById(R.id.tvValue));
		payScoreView = ((TextView) findViewById(R.id.tvPayScore));
		rechargeButton = (TextView) findViewById(R.id.tvRecharge);
		searchButton = (TextView) findViewById(R.id.tvSearch);
		payMoneyView = (TextView) findViewById(R.id.tvPaymoney);
		readButton = (TextView) findViewById(R.id.tvRead);
		cancelButton = (TextView) findViewById(R.id.tvCancel);
		changePasswordButton = (TextView) findViewById(R.id.tvChangePassword);
		sureButton = (TextView) findViewById(R.id.tvSure);
		memberInput = (EditText) findViewById(R.id.etMember);
		passwordInput = (EditText) findViewById(R.id.etPsaaword);
		toPayInput = (EditText) findViewById(R.id.etToPay);


		cancelButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);

		scoreLayout = (LinearLayout) findViewById(R.id.llScore);

		memberInput.setOnEditorActionListener(new EditorActionHandler(this));
		// On a return sale the three titles switch to their return wording.
		if (activity.saleBill.saleWay == SaleWay.RETURN){
			payScoreTitleView.setText(activity.getString(R.string.returnscore));
			toPayTitleView.setText(activity.getString(R.string.dimoney));
			payMoneyTitleView.setText(activity.getString(R.string.returnmoney));
		}

		//读卡设置
		SharedPreferences preferences = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		// The isPosin preference chooses the reader. "0" uses the RF card manager and opens it at
		// once, but only if PrinterHardware reports its library. "10" uses the Mifare member
		// reader. "6" uses the JieBao reader, whose listener takes over the activity's NFC handler
		// only if init returns "1".
		posInFlag = preferences.getString("isPosin", "0");
		if (posInFlag.equals("0") && PrinterHardware.hasLongflyLib())
		{
			LogUtil.info("-------天宝设备读IC卡--------");
			icCardReader = new RfCardManager(context ,handler);
			PrinterHardware.openRfCardReader();
			icCardReader.readCard();
			readButton.setVisibility(View.VISIBLE);
		}else if(posInFlag.equals("10")){
			mifare10Reader = new MemberCardReader(context, handler);
		}else if (posInFlag.equals("6")){
			LogUtil.info("ValueCardPayDialog----------捷宝设备-------------");
			jieBaoReader = new JieBaoReader(context);
			if (jieBaoReader.init().equals("1"))
			{
				activity.nfcHandler = cardReadListener = new CardReadListener(this);
			}
		}
		//Koolpos设备读卡
		if (PosDatabase.getSysParm("isKoolpos", "0").equals("1")){
			koolCardReader = new KoolCardReader(context, handler);
			readButton.setVisibility(View.VISIBLE);

            IntentFilter filter = new IntentFilter();
            filter.addAction("pos.hardware.SWIPE_CARD");
            filter.addAction("pos.hardware.OPEN_SWIPE_CARD");
            filter.addAction("pos.hardware.CLOSE_SWIPE_CARD");
			broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(receiver, filter);
        }

		// payAmount starts at the full total; the member and pay fields shown below use it.
		payAmount = totalAmount;
        cloudUtil = new CloudUtil(activity);

		//会员输入框、支付输入框及充值按钮是否可用
		boolean isSavingCardNotManualInput = PosDatabase.getSysParm("IsSavingCardNotManualInput", "N").equals("N");
		// isSavingCardNotManualInput is true when the parameter is "N" or unset, and true makes
		// the member field, the pay field and the recharge button editable.
		TextViewUtils.setTextViewEditable(memberInput, isSavingCardNotManualInput);
		TextViewUtils.setTextViewEditable(toPayInput, isSavingCardNotManualInput);
		TextViewUtils.setTextViewEditable(rechargeButton, isSavingCardNotManualInput);

	    // With a sale member and editing allowed, the member's details are shown, and the member
	    // field and search are locked. With editing off, the id on the shared memberInfo is set to
	    // 0, so the recharge and password fallbacks then see 0.
	    if (memberInfo.id != 0) {

	    	if(isSavingCardNotManualInput)
	    	{
				//选择已有的会员
				memberIdView.setText(memberInfo.memberCode);
				memberNameView.setText(memberInfo.memberName);
				phoneView.setText(memberInfo.memberPhone);
				scoreView.setText(memberInfo.accountScore + "");
				// A missing or "null" balance shows 0, the same rule as in showMemberInfo.
				if (memberInfo.balance == null || memberInfo.balance.equals("null")) {
					valueView.setText("0");
				} else {
					valueView.setText(CommonUtils.roundDecimal(CommonUtils.parseDoubleSafe(memberInfo.balance), 2) + "");
				}
				memberNameView.setText(memberInfo.memberName);
				phoneView.setText(memberInfo.memberPhone);
				memberInput.setText(memberInfo.memberCode);
				memberInput.setEnabled(false);
				searchButton.setEnabled(false);
				searchButton.setTextColor(activity.getResources().getColor(R.color.gray_color));
				toPayInput.setText(payAmount+"");
			}
			else
			{
				memberInfo.id = 0;
			}
		} else {
			// With no sale member, recharge and password change stay disabled until showMemberInfo
			// enables them.
			rechargeButton.setEnabled(false);
			rechargeButton.setTextColor(activity.getResources().getColor(R.color.gray_color));
			changePasswordButton.setEnabled(false);
			changePasswordButton.setTextColor(activity.getResources().getColor(R.color.gray_color));
		}
		payMoneyView.setText(totalAmount+"");
		// Points mode works out the points for the full total straight away, hides recharge and
		// shows the points row.
		if (dialogType == 1){
			calcExchangeScore();
			rechargeButton.setVisibility(View.GONE);
			scoreLayout.setVisibility(View.VISIBLE);
			titleView.setText(R.string.scorepay);
		}
		
		// Added last, so filling the pay field during setup does not pass through the watcher.
		toPayInput.addTextChangedListener(new AmountWatcher2(this));
	}

	@Override
	protected final void onStart() {
		super.onStart();
		// Starts each reader that onCreate set up; the RF reader polls its status only if it
		// opens.
		if (koolCardReader != null){
			readButton.setVisibility(View.VISIBLE);
			SwipeMemberCardService.startSwipe(context);
		}
		if (icCardReader != null){
            if (PrinterHardware.openCiCardReader()) {
                icCardReader.startStatusPolling();
            }
		}
		if(mifare10Reader != null){
			mifare10Reader.searchTargetBegin();
		}
		// Puts the JieBao listener back as the activity's NFC handler, since onStop clears it.
		if (cardReadListener != null){
			activity.nfcHandler = cardReadListener;
		}
	}


	@Override
	protected final void onStop() {
		// Stops the readers started in onStart. The activity's NFC handler is cleared only while
		// it is still this dialog's listener, so a handler set since then is left in place.
		if (icCardReader != null){
			icCardReader.stopThreads();
		}
		if (cardReadListener != null && activity.nfcHandler == cardReadListener){
			activity.nfcHandler = null;
		}
		if(mifare10Reader != null){
			if (mifare10Reader != null)
				mifare10Reader.stop();
			// After the Mifare reader stops, the MagManager instance is finalized as well; a
			// MagException is only printed.
			try {
				MagManager.getInstance().finalize();
			} catch (MagException e) {
				e.printStackTrace();
			}

		}
		// The receiver was registered only when koolCardReader was created, so unregistering it
		// hangs on the same check.
		if (koolCardReader != null){
			koolCardReader.close();
	        broadcastManager.unregisterReceiver(receiver);//释放广播
			SwipeMemberCardService.stopSwipe(context);
		}
		super.onStop();
	}

	/**
	 * Turns a swipe-card broadcast into a handler message with what set to 10 and the card info as
	 * obj.
	 */
	public class MyReceiver extends BroadcastReceiver {
		final ValueCardPayDialog dialog;

		public MyReceiver(ValueCardPayDialog dialog) {
			this.dialog = dialog;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
		    Message message = new Message();
            // Only the swipe action sends a message; the open and close actions the receiver is
            // registered for do nothing here.
            if(intent.getAction().equals("pos.hardware.SWIPE_CARD")){
				message.what = 10;
				message.obj = SwipeMemberCardService.getCardInfo(intent);
				System.err.println("getReceiverData" + SwipeMemberCardService.getCardInfo(intent));
				dialog.handler.sendMessage(message);
			}
        }
	}
}
