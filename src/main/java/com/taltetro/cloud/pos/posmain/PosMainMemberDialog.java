/*
 * Runs the point-of-sale member dialog in two modes: consume mode, where a member is looked up by
 * code or card and handed to the payment callback, and save mode, where the fields are edited,
 * validated and sent as a member update. memberInfo is the one OrderItem shared by the views, the
 * lookup requester and the messages that come back on handler. showSaveMode parks id in orderId
 * and zeroes it, and showConsumeMode restores it, so a loaded member survives a trip into save
 * mode. onCreate picks the card hardware from system and shared-preference settings, onStart
 * starts reading and onStop releases it. Recharge passes setting, status and permission checks
 * before RechargeDialog opens.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.taltetro.cloud.pos.print.PrinterHardware;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.BindingRequester;
import com.taltetro.cloud.pos.util.ClickGuard;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.TextViewUtils;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PosMainMemberDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = PosMainMemberDialog.class.getSimpleName();
	/**
	 * Measured in onTouchEvent to tell whether a touch ended outside the form.
	 */
	private View dialogLayout;
    /**
     * Created only when isPosin is 8; onStart starts its search and onStop stops it.
     */
    private MemberCardReader magReader = null; // 刷卡
    /**
     * Set only when the isPosin 6 reader's init returns 1; it is installed as the activity's
     * nfcHandler while the dialog is started.
     */
    private NfcTagReadListener nfcTagListener;
    int count = 0;
    private PosMainActivity activity;
    Context context;
    private ApplicationExt app = null;

    /**
     * Receives the loaded member when the action button is pressed in consume mode with a nonzero
     * memberInfo.id.
     */
    private PaymentConfirmCallback listener;

    /**
     * True makes back dismiss and the action button pay; false makes back return to consume mode
     * and the action button save.
     */
    private boolean consumeMode = true; //会员消费模式
    /**
     * Applied to ll_layout in onCreate to size the dialog.
     */
    private int width, height;
	/**
	 * Given to the requester and the card readers so their results come back as messages to this
	 * dialog.
	 */
	final Handler handler = new MemberDialogHandler(this);

	/**
	 * Copies memberInfo into the views after a lookup or on entering consume mode, first setting
	 * orderId to id so the mode switches can swap them; discount is dereferenced, so it must be
	 * set.
	 */
	final void fillMemberInfo() {
		memberInfo.orderId = memberInfo.id;
		searchEdit.setText(memberInfo.itemCode);
		memberNoEdit.setText(memberInfo.itemCode);
		scoreText.setText(String.valueOf(memberInfo.sortNo)); //积分
		// An empty stored value clears valueText rather than writing 0. A value is shown
		// rounded to two places.
		if (! TextUtils.isEmpty(memberInfo.extraText)) {
			double value = CommonUtils.parseDoubleSafe(memberInfo.extraText);
			value = CommonUtils.roundDecimal(value, 2);
			valueText.setText(String.valueOf(value)); // 储值
		} else {
			valueText.setText(null);
		}

		birthDateText.setText(memberInfo.unit);
		nameEdit.setText(memberInfo.itemName);
		memberTypeText.setText(memberInfo.discount.name);
		// The category id travels as the tag; the save path reads it back as a Long, and 0 means
		// none chosen.
		memberTypeText.setTag(memberInfo.discount.id);
		phoneEdit.setText(memberInfo.barcode);
		emailEdit.setText(memberInfo.categoryName);
	}

	/**
	 * Lookup code box, filled by showSearchCode and by fillMemberInfo.
	 */
	EditText searchEdit;
	/**
	 * When checked after a save, the dialog stays in save mode for another new member instead of
	 * returning to consume mode.
	 */
	CheckBox addAndSaveCheckBox;
	private TextView tipsText;
	EditText memberNoEdit; //会员卡号
	private TextView birthDateText; //生日
	private EditText nameEdit; //姓名
	TextView memberTypeText; //会员等级
	private TextView scoreText; //积分
	private TextView valueText; //储值
	private EditText phoneEdit;
	private EditText emailEdit;

	private View backButton; //返回按钮
	private View backspaceButton;
	 private Button newCardButton;
	 private Button recycleButton;
    private Button readButton;
	private TextView newMemberText; //新增会员
	private TextView actionText; //确定/保存按钮
	private TextView searchText; //查询按钮

    private Button rechargeButton;  //充值
    /**
     * Registered with the local broadcast manager only when isKoolpos is 1, and unregistered in
     * onStop whenever mifareDevice exists, which is the same condition.
     */
    private PosMainMemberDialog$MyReceiver receiver = new PosMainMemberDialog$MyReceiver(this);
    /**
     * Built only when isPosin is 0 and the printer library is present.
     */
    private RfCardManager mifareReader = null;
    /**
     * Built only when isKoolpos is 1; its presence also decides whether onStop unregisters the
     * receiver and stops the swipe service.
     */
    KoolCardReader mifareDevice = null;
    /**
     * Filled from the database in onCreate; a query failure is only printed and leaves it as it
     * was.
     */
    ArrayList categories = new ArrayList<>();
    JieBaoReader jieBaoReader;
    LocalBroadcastManager broadcastManager;
    /**
     * Reader type read from the isPosin shared preferences in onCreate, default 0.
     */
    private String isPosin;
    Tag nfcTag;
    String swipeData = "";


	/**
	 * Views do not exist yet; they are bound in onCreate. handler is already set here because
	 * field initializers run before the constructor body, so the requester gets a live handler.
	 */
	public PosMainMemberDialog(PosMainActivity activity,
                               int width,int height,final PaymentConfirmCallback listener) {
		super(activity);
		this.listener = listener;
		this.activity = activity;
		this.context = activity;
		app = (ApplicationExt) activity.getApplicationContext();
		memberApi = new BindingRequester(activity, handler);
		memberInfo = new OrderItem();
        this.width = width;
        this.height = height;
	}

	// 会员保存成功后记录操作日志，并按“新增后继续”勾选切换界面
	static void onMemberSaved(PosMainMemberDialog dialog, long memberId) {
		// Both id and orderId take the saved id, so whichever mode comes next finds it.
		dialog.memberInfo.id = memberId;
		dialog.memberInfo.orderId = memberId;
		// The log label is update when HttpApi's current method is the memberupdate path,
		// otherwise new member.
		String action = HttpApi.getApiMethod().equals("api/clientmember/memberupdate") ? "更新会员"
				: "新增会员";
		LogUtil.saveOperationLog("会员操作", "", "", 0.0, 0.0, dialog.memberNoEdit.getText().toString(), action, "");
		Toast.makeText(dialog.context, R.string.MemberDialogOnsureMessageUpdateDone, Toast.LENGTH_SHORT).show();
		if (dialog.addAndSaveCheckBox.isChecked()) {
			dialog.showSaveMode();
		} else {
			dialog.showConsumeMode();
		}
	}

	/**
	 * Puts the message text into the search box and selects all of it so the next input replaces
	 * it; message.obj must be non-null.
	 */
	static void showSearchCode(PosMainMemberDialog dialog, Message message) {
		dialog.searchEdit.setText(message.obj.toString());
		dialog.searchEdit.setSelection(0, dialog.searchEdit.length());
	}

    /**
     * b is the recharge grant result. Without it a grant prompt is shown, and onRechargeGranted
     * can re-enter with true; with it, a member whose giftFlag is false gets a prompt whose OK
     * goes to OpenMemberInfoClickListener, and one whose giftFlag is true goes straight to
     * recharge.
     */
    final void checkRechargePermission(boolean b) {
        if (!b) {
            CommonUtils.showGrantMessage(context, R.string.grant_title_013, PosRight.recharge, new ActionListenerTwo(this));
        } else {
            // A null memberInfo counts as giftFlag false.
            Boolean giftFlag = memberInfo != null ? memberInfo.giftFlag : false;
            if (!giftFlag) {
                ToastUtil.show(context, context.getString(R.string.nopwd), 0,
                        new OpenMemberInfoClickListener(this),
                        context.getString(R.string.OK), new DismissClickListener3(this),
                        context.getString(R.string.CANCEL));
            } else {
	           	 showRechargeDialog();
            }
		}
	}

	/**
	 * Sends lookups and updates; replies arrive on handler.
	 */
	private BindingRequester memberApi;
	/**
	 * Created in the constructor and never reassigned in this class, so every mode and message
	 * reads and writes the same object.
	 */
	OrderItem memberInfo;

	/*
	 * 获取软件密码
	 */
	final String getRfrwPass(){
		// Reads the RFRWPASS user setting, which the new-card path uses to verify the isPosin 6
		// card before writing.
		CloudUtil util=new CloudUtil(context);
		String rfrwpass=util.GetUserData("RFRWPASS");
		Log.i(TAG, "RFRWPASS="+rfrwpass);
		return rfrwpass;
	}

	/**
	 * Locks the form, shows the search controls and asks mifareReader, if present, to read again.
	 */
	final void showConsumeMode() {
		actionText.setText(R.string.MemberDialogConfirmConsume);
		searchEdit.setVisibility(View.VISIBLE);
		searchEdit.setError(null);
		searchText.setVisibility(View.VISIBLE);
        backspaceButton.setVisibility(View.VISIBLE);
		newMemberText.setVisibility(View.VISIBLE);
        readButton.setVisibility(View.VISIBLE);
        addAndSaveCheckBox.setVisibility(View.GONE);
		consumeMode = true;
		memberNoEdit.setEnabled(false);
		memberNoEdit.setError(null);
		birthDateText.setEnabled(false);
		memberTypeText.setEnabled(false);
		memberTypeText.setError(null);
		phoneEdit.setEnabled(false);
		phoneEdit.setError(null);
		emailEdit.setEnabled(false);
		emailEdit.setError(null);
		nameEdit.setEnabled(false);
		nameEdit.setError(null);
		// Undoes showSaveMode's id = 0; fillMemberInfo then copies id back into orderId. Example:
		// member 42 loaded, save mode sets orderId 42 and id 0, and coming back restores id 42.
		memberInfo.id = memberInfo.orderId;
		if (mifareReader!=null) {
			mifareReader.readCard();
		}
        fillMemberInfo();
	}

	/**
	 * Clears and unlocks the form for a new member. The current id is parked in orderId and id
	 * becomes 0, so the update call carries id 0 and showConsumeMode can restore the previous
	 * member.
	 */
	final void showSaveMode() {
		actionText.setText(R.string.MemberDialogSavaMemberInfo);
		searchEdit.setVisibility(View.GONE);
        backspaceButton.setVisibility(View.GONE);
		searchText.setVisibility(View.GONE);
		newMemberText.setVisibility(View.GONE);
		tipsText.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);
		consumeMode = false;
		memberInfo.orderId = memberInfo.id;
		memberInfo.id = 0;
		memberNoEdit.setEnabled(true);
		birthDateText.setEnabled(true);
		memberTypeText.setEnabled(true); //会员消费可以编辑会员等级
		phoneEdit.setEnabled(true);
		emailEdit.setEnabled(true);
		nameEdit.setEnabled(true);
		memberNoEdit.setText(null);
		scoreText.setText(null);
		valueText.setText(null);
		birthDateText.setText(null);
		nameEdit.setText(null);
		memberTypeText.setText(null);
		phoneEdit.setText(null);
		emailEdit.setText(null);
		// Only new-member entry shows the checkbox; showConsumeMode and the edit button hide it.
		addAndSaveCheckBox.setVisibility(View.VISIBLE);
	}

	private synchronized void registerNewMember() {
		// Needs the MemberRegister right; otherwise only a grant prompt is shown and save mode is
		// not entered here.
		if (!CommonUtils.checkGrant(app.screenWidth, PosRight.MemberRegister.getCode())) {
			CommonUtils.showGrantMessage(context, R.string.grant_title_002, PosRight.MemberRegister,
					new ActionListenerOne(this));
			return;
		}
		showSaveMode();
	}

	static void clearRechargeDialog(PosMainMemberDialog dialog) {
		// Forgets the recharge dialog; showRechargeDialog builds a fresh one on each call anyway.
		dialog.memberPayDialog = null;
	}

	final void searchMember() {
		String code = searchEdit.getText().toString().trim();
		// Blank or whitespace-only input does nothing; otherwise a wait indicator is shown and
		// memberInfo goes to the lookup, with the reply arriving on handler.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		searchEdit.setError(null);
		ProgressUtil.show(context, R.string.ProgressMessageWait);
		memberApi.MemberGet(code, "api/clientmember/memberget", memberInfo);
	}

	static void onRechargeGranted(PosMainMemberDialog dialog) {
		dialog.checkRechargePermission(true);
	}

	RechargeDialog memberPayDialog = null;
	/** The payment id that a finished recharge reported; the member reload then prints it. */
	String pendingText;

	/** A password was set for a member that had none: the recharge goes on. */
	final void onPasswordChanged() {
		memberInfo.giftFlag = true;
		showRechargeDialog();
	}

	/**
	 *  描述：显示会员充值界面
	 */
	public final void showRechargeDialog(){
		// Opens a new recharge dialog for memberInfo.id; its resultListener routes results back
		// here through CardNumberInputListener.
		memberPayDialog = new RechargeDialog(activity, memberInfo.id);
		memberPayDialog.resultListener = new CardNumberInputListener(this);
		 memberPayDialog.show();
	}

	@Override
	public void onClick(View paramView) {
		// A fast repeat click is dropped before the switch. The view is then cast to TextView, so
		// every view registered here must be a TextView or subclass, as Button is.
		if (ClickGuard.isFastClick())  //全局防双击
			return;
		int id = ((TextView) paramView).getId();
		switch (id) {
		case R.id.btn_back:
			// Back closes the dialog from consume mode but only leaves the form from save or edit
			// mode.
			if (consumeMode) {
				dismiss();
			} else {
				showConsumeMode();
			}
			break;
		case R.id.btnMemberSearch: //查询
			searchMember();
			break;
		case R.id.btnMemberButtom: //确定/保存
			if (consumeMode) {
				// An id of 0 means no member is loaded, or save mode parked it, so nothing is
				// paid.
				if (memberInfo.id != 0 && listener != null) {
					listener.onPayment(this, memberInfo);
	            }
				break;
			} else {
				// Form values are copied into memberInfo before validation, so a failed check
				// still leaves the edited values in it.
				memberInfo.itemCode = memberNoEdit.getText().toString().trim();
				memberInfo.unit = birthDateText.getText().toString().trim();
				memberInfo.itemName = nameEdit.getText().toString().trim();
				memberInfo.barcode = phoneEdit.getText().toString().trim();
				memberInfo.categoryName = emailEdit.getText().toString().trim();
				memberInfo.discount.name = memberTypeText.getText().toString().trim();
				// The tag was set to 0L in onCreate and to the category id by fillMemberInfo, so
				// the cast reads a Long.
				memberInfo.discount.id = (Long) memberTypeText.getTag();

				boolean result = true;

				// Checks run in order and stop at the first failure: name, card number, category,
				// then phone and email only when filled. Only the failing field gets focus and an
				// error.
				if (TextUtils.isEmpty(memberInfo.itemName)) {
					nameEdit.requestFocus();
					nameEdit.setError(context.getText(R.string.ThisFieldInvilid));
					result = false;
				} else if (TextUtils.isEmpty(memberInfo.itemCode)) {
					memberNoEdit.requestFocus();
					memberNoEdit.setError(context.getText(R.string.ThisFieldInvilid));
					result = false;
				} else if (memberInfo.discount.id == 0) {
					memberTypeText.setFocusable(true);
					memberTypeText.setFocusableInTouchMode(true);
					memberTypeText.requestFocus();
					memberTypeText.setError(context.getText(R.string.ThisFieldInvilid));
					result = false;
				} else if (!TextUtils.isEmpty(memberInfo.barcode) &&
						!Pattern.matches("^(13[0-9]|15[0-9]|18[0-9]|14[0-9]|17[0-9])\\d{8}$", memberInfo.barcode)) {
					phoneEdit.setFocusable(true);
					phoneEdit.setFocusableInTouchMode(true);
					phoneEdit.requestFocus();
					phoneEdit.setError(context.getText(R.string.MemberDialogOnsureMessageRegisterUnvalidPhone));
					result = false;
				} else if (!TextUtils.isEmpty(memberInfo.categoryName) &&
						!Pattern.matches("^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$", memberInfo.categoryName)) {
					emailEdit.setFocusable(true);
					emailEdit.setFocusableInTouchMode(true);
					emailEdit.requestFocus();
					emailEdit.setError(context.getText(R.string.MemberDialogOnsureMessageRegisterUnvalidEmail));
					result = false;
				}

				if (!result) {
					return;
				}

				ProgressUtil.show(context, R.string.ProgressMessageWait);
				// Both new and edited members go through the memberupdate call; the reply arrives
				// on handler.
				memberApi.MemberUpdate("api/clientmember/memberupdate", memberInfo); //调用接口
			}
			break;

		case  R.id.btnMemberRecharge:  //充值
			if (ClickGuard.isFastClick())
				break;
			// Recharge is refused, in this order, when saving is off (IsMemberSavingOpen N, its
			// default), the session flag is N, no card number is shown, statusFlag is N or taxCode
			// is not 0; only then is the recharge right checked.
			String isNotOpenRecharge = PosDatabase.getSysParm("IsMemberSavingOpen", "N");
			if (isNotOpenRecharge.equals("N")) {
				ToastUtil.show(context,
						context.getResources().getString(R.string.norecharge), 0);
				break;
			} else if (app.sessionFlag.equals("N")) {
				ToastUtil.show(context,
						context.getResources().getString(R.string.noequipmentallow), 0);
				break;
			} else if (memberNoEdit.getText().toString() == null
					|| memberNoEdit.getText().toString().equals("")) {

				ToastUtil.show(context,
						context.getResources().getString(R.string.searchmemberfirst), 0);
				break;
			} else if (memberInfo.statusFlag.equals("N")) {

				ToastUtil.show(context,
						context.getResources().getString(R.string.membernocharge), 0);
				break;
			} else if (!memberInfo.taxCode.equals("0")) {
				ToastUtil.show(context,
						context.getResources().getString(R.string.memberisstop), 0);
				break;
			}
			// The grant result picks between the grant prompt and the password or recharge path in
			// checkRechargePermission.
			boolean paid = CommonUtils.checkGrant(app.screenWidth, PosRight.recharge.getCode());
			checkRechargePermission(paid);

			break;

		case R.id.newMember: //新会员
			registerNewMember();
			break;

		case R.id.editMemberInfo: //点击消费界面的会员信息编辑 编辑信息
			// Unlike showSaveMode, this keeps the loaded values and restores id from orderId, so
			// the save updates the existing member; the card number stays locked from consume
			// mode.
			actionText.setText(R.string.MemberDialogSavaMemberInfo);
			searchEdit.setVisibility(View.INVISIBLE);
			searchText.setVisibility(View.INVISIBLE);
			backspaceButton.setVisibility(View.INVISIBLE);
			newMemberText.setVisibility(View.INVISIBLE);
			addAndSaveCheckBox.setVisibility(View.GONE);
			memberInfo.id = memberInfo.orderId;
			consumeMode = false;
			birthDateText.setEnabled(true);
			memberTypeText.setEnabled(true);
			phoneEdit.setEnabled(true);
			emailEdit.setEnabled(true);
			nameEdit.setEnabled(true);
			break;
		case R.id.btnCardRecycle: //重置
			// Resets whichever readers exist; the isPosin 6 reader needs a connected card and
			// otherwise returns after a toast.
			if (mifareReader != null) {
				mifareReader.recycleCard();
			}
            if (mifareDevice != null) {
                mifareDevice.recyle();
            }
			if (jieBaoReader != null) {
			if (!jieBaoReader.isConnected()){
				Toast.makeText(context, "请先刷卡", Toast.LENGTH_SHORT).show();
				return;
			 }
			jieBaoReader.recyle();
            }
			break;
		case R.id.btnNewCardButtom: //新增按钮
			// Writes the card number in the box to each present reader. mifareDevice must verify
			// first, and a failed verify returns before the other readers are tried; the isPosin 6
			// reader needs a connection and verifies with the RFRWPASS password before generating.
			String cardNo = memberNoEdit.getText().toString().trim();
			if (TextUtils.isEmpty(cardNo)) {
				ToastUtil.show(context, context.getString(R.string.membernonull), 0);
				break;
			} else if (mifareDevice != null) {
				if (!mifareDevice.verifyCard()) {
					ToastUtil.show(context, context.getString(R.string.pwdWrong), 0);
					return;
				}
				mifareDevice.writeMifare(cardNo);
			}
			if (mifareReader != null) {
				mifareReader.writeCard(cardNo);
			}

			if (jieBaoReader != null) {
				if (!jieBaoReader.isConnected()){
					Toast.makeText(context, "请重新刷卡", Toast.LENGTH_SHORT).show();
					return;
				 }
				jieBaoReader.isVerfyCard(getRfrwPass());
				jieBaoReader.generateCard(cardNo);
			}
			break;
		case R.id.btnRead: //点击读卡
            if (ClickGuard.isFastClick()) {
                break;
            }
            // Starts a manual read on mifareDevice and mifareReader; results come back through the
            // handler they were given.
            if (mifareDevice != null) {
                mifareDevice.search();
            }
            if (mifareReader != null) {
				mifareReader.readCard();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "oncreate");
		super.onCreate(savedInstanceState);
		// Must precede setContentView, as the platform requires window features to be requested
		// before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
         setContentView(R.layout.posmain_member_dialog);
		 this.setCanceledOnTouchOutside(false);
		 // 设置窗口的大小
		 LinearLayout ll_layout = (LinearLayout)this.findViewById(R.id.ll_layout);
		 // width and height from the constructor replace the size of ll_layout.
		 ViewGroup.LayoutParams layoutParams = ll_layout.getLayoutParams();
		 layoutParams.width = width;
		 layoutParams.height = height;
		 ll_layout.setLayoutParams(layoutParams);

		try {
			PosDatabase.queryMemberCategories(categories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "categories size: " + categories.size());
        // isKoolpos 1 adds mifareDevice and the swipe receiver independently of isPosin, so two
        // readers can be active together.
        String isposin = PosDatabase.getSysParm("isKoolpos", "0");
        if (isposin.equals("1")) {
            mifareDevice = new KoolCardReader(context, handler);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("pos.hardware.SWIPE_CARD");
            intentFilter.addAction("pos.hardware.OPEN_SWIPE_CARD");
            intentFilter.addAction("pos.hardware.CLOSE_SWIPE_CARD");
            broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
		// isPosin selects at most one reader: 0 with the printer library gives mifareReader, 8
		// gives magReader, 6 gives a reader whose init must return 1 before NFC tags are routed
		// here; other values set none.
		isPosin = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
		if (isPosin.equals("0")) {
			if (PrinterHardware.hasLongflyLib()) {
				mifareReader = new RfCardManager(context, handler);
				PrinterHardware.openRfCardReader();
			}
		} else if (isPosin.equals("8")) {
			magReader = new MemberCardReader(context, handler);
		} else if (isPosin.equals("6")) {//杰宝
			Log.i("posdev", "----------杰宝设备-------------");
			jieBaoReader  = new JieBaoReader(context);
			if (jieBaoReader.init().equals("1")) {
				activity.nfcHandler = nfcTagListener = new NfcTagReadListener(this);
			}
		}

		dialogLayout = this.findViewById(R.id.posmain_member_dialog_ll);
	    memberNoEdit = (EditText) findViewById(R.id.etMemberNO);
	    memberNoEdit.setEnabled(false);
	    nameEdit = (EditText) findViewById(R.id.tvMemberName);
	    rechargeButton = (Button) findViewById(R.id.btnMemberRecharge);
	    rechargeButton.setOnClickListener(this);
	    memberTypeText = (TextView) findViewById(R.id.tvMemberType);
		tipsText = (TextView) findViewById(R.id.tvTips);
	    // 0L marks no category; the save check rejects it, and the cast in onClick relies on a
	    // Long tag.
	    memberTypeText.setTag(0L);
	    memberTypeText.setOnClickListener(new MemberCategoryClickListener(this));
	    birthDateText = (TextView) findViewById(R.id.tvBirthDate);
	    birthDateText.setOnClickListener(new ViewClickListener(this));
	    phoneEdit = (EditText) findViewById(R.id.tvPhoneNO);
		emailEdit = (EditText) findViewById(R.id.tvEmailNo);
	    scoreText = (TextView) findViewById(R.id.tvAcountScore);
	    valueText = (TextView) findViewById(R.id.tvValue);
		backButton = findViewById(R.id.btn_back);
	    newMemberText = (TextView) findViewById(R.id.newMember);
	    actionText = (TextView) findViewById(R.id.btnMemberButtom);
	    searchText = (TextView) findViewById(R.id.btnMemberSearch);
		searchEdit = (EditText) findViewById(R.id.etMSearch);
		addAndSaveCheckBox = (CheckBox) findViewById(R.id.addAndSavacheckBox);
		newCardButton = (Button) findViewById(R.id.btnNewCardButtom);
		recycleButton = (Button) findViewById(R.id.btnCardRecycle);
		readButton = (Button) findViewById(R.id.btnRead);

        // true is passed when IsMemberCardNotManualInput is N, its default.
        boolean isNotEditable = PosDatabase.getSysParm("IsMemberCardNotManualInput", "N").equals("N");
        TextViewUtils.setTextViewEditable(searchEdit, isNotEditable);
		searchEdit.setOnEditorActionListener(new EditorActionListener(this));

		backButton.setOnClickListener(this);
		newMemberText.setOnClickListener(this);
		actionText.setOnClickListener(this);
		searchText.setOnClickListener(this);
		newCardButton.setOnClickListener(this);
		recycleButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		findViewById(R.id.editMemberInfo).setOnClickListener(this);
        backspaceButton = findViewById(R.id.btnBackspace);
        backspaceButton.setOnClickListener(new BackspaceClickListener(this));
        backspaceButton.setOnLongClickListener(new ClearLongClickListener(this));
	    // Must come last: it uses the views bound above and fills them from memberInfo.
	    showConsumeMode();
	}

    @Override
    protected void onStart() {
        Log.i(TAG, "读卡----->onStart()");
        super.onStart();
        // magReader, if present, starts searching; otherwise mifareDevice shows the read button
        // and tips and starts the swipe service. The NFC listener is put back into the activity
        // because onStop removes it.
        if (magReader != null) {
            magReader.searchTargetBegin();
        } else if (mifareDevice != null) {
            readButton.setVisibility(View.VISIBLE);
			tipsText.setVisibility(View.VISIBLE);
            SwipeMemberCardService.startSwipe(context);
        }
        if (nfcTagListener != null) {
            activity.nfcHandler = nfcTagListener;
        }
    }

    @Override
	protected void onStop() {
		super.onStop();
		// Clears the activity's NFC handler only if it is still this dialog's listener, so a
		// handler set by another owner stays.
		if (nfcTagListener != null && activity.nfcHandler == nfcTagListener) {
			activity.nfcHandler = null;
		}
		if (mifareReader != null) {
			mifareReader.stopThreads();
		}
		if (magReader != null) {
			if (magReader!=null) {
				magReader.stop();
			}
			try {
				MagManager.getInstance().finalize();
			} catch (MagException e) {
				e.printStackTrace();
			}
		}
        // The receiver and swipe service are torn down with mifareDevice, matching the isKoolpos
        // setup in onCreate.
        if (mifareDevice != null) {
            mifareDevice.close();
            broadcastManager.unregisterReceiver(receiver);
            SwipeMemberCardService.stopSwipe(context);
        }
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	    switch (event.getAction()) {
	        case MotionEvent.ACTION_UP:
                // On finger up, an x outside 0 to the form width hides the keyboard and clears
                // focus from searchEdit: with a 600-wide form, x 650 hides it and x 300 does not.
                // The event is still passed on.
                int x = (int)event.getX();
                int dimens = this.dialogLayout.getWidth();
                boolean flag = x < 0 || x > dimens;
	            if (flag) {
	                try {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchEdit.clearFocus();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
	            break;
	        default:
	            break;
       }
       return super.onTouchEvent(event);
    }

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		super.onWindowAttributesChanged(attrs);
		// Logs the window height after the base class applies the new attributes.
		Log.d(TAG, String.format("height:%d", attrs.height));
	}
}
