/*
 * Builds the POS settings screen. onCreate and onPostCreate read stored values from PosDatabase
 * system parameters and from several SharedPreferences files and push them into the views. For
 * most controls, the listener objects that write changes back are attached only after that. The
 * printer, bill-format, layout, kitchen, LAN-sync, customer-display and about sections are views
 * in one layout, switched by a tab group. Printer state lives partly in the static fields
 * printerType, charsWidth and kitchenCharsWidth, which this activity shares with its listener
 * classes. saveSettings writes printer and kitchen addresses in one database transaction each time
 * the activity pauses, and static helpers taking the activity run printer tests, USB detection,
 * bluetooth pairing, the version check and the web login pages.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltetro.cloud.pos.customview.MyRadioGroup;
import com.taltetro.cloud.pos.customview.QuantityView;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.posmain.ChangeType;
import com.taltetro.cloud.pos.posmain.PaymentType;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.print.BluetoothPrinter;
import com.taltetro.cloud.pos.print.PrinterHardware;
import com.taltetro.cloud.pos.print.UsbPrinter;
import com.taltetro.cloud.pos.server.ServerService;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.pos.util.FilePathUtil;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.pos.util.ProgressUtil;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 系统设置界面
 */
public class SettingActivity extends Activity {
	/** 厨房打印测试按钮点击事件监听器 */
	private View.OnClickListener buttonClickListener=new PrintTestClickListener(this);
	/** 单选图标点击事件监听器 */
	View.OnClickListener radioClickListener=new PayModeClickListener(this);
	
	/** 当前使用的打印机类型,0:不使用打印 1:网络打印机 2:蓝牙打印机 3:串口打印机 6:USB打印机 */
	static int printerType=0;
	/** 默认票据的打印字符宽度 */
	static int charsWidth=0;
	/** 厨房打印每行字符宽度 */
	static int kitchenCharsWidth=0;
	
	/** 当前厨房打印机类型,0:不使用打印 1:网络打印机 */
	int kitchenPrinterType=1;
	
	/** 当前版本号 */
	private TextView versionNameText;
	/** 帮助链接按钮 */
	private TextView helpText;
	/** 意见反馈链接按钮 */
	private TextView feedbackText;
	/** 最新版本号 */
	private TextView newVersionText;
	
	RadioButton displayRadio;
	/** 主程序 */
	ApplicationExt appContext;
	/** 标题说明 */
	TextView titleText;
	
	/** 是否有新版本 */
	private boolean hasNewVersion;
	
	boolean bluetoothConnected=false;
	/**
	 * Result handler given to BluetoothPrinter and UsbPrinter. It is created together with the
	 * activity, so it already exists before any printer helper below can use it.
	 */
	final Handler bluetoothHandler=new PrintResultHandler(this);
	
	/** 蓝牙打印机对象 */
	BluetoothPrinter bluetoothPrinter=null;
	/** 已连接的USB设备列表 */
	List usbDeviceList;
	/** 新插入的USB设备 */
	UsbDevice pendingUsbDevice;
	/** 当前选中的蓝牙设备 */
	int selectedBluetoothIndex=0;
	/** 当前选中的串口编号 */
	int serialPortIndex=0;
	/** 当前选中的串口波特率 */
	String printerBaudrate="9600";

	/**
	 * USB printer ids. connectUsbPrinter copies them from pendingUsbDevice, and saveSettings
	 * writes them to VendorID and ProductID when printerType is 6. Both stay 0 until a device has
	 * been connected in this screen.
	 */
	int productId;
	int vendorId;
	/** 设备类型 */
	private RadioGroup deviceTypeGroup;
	/** 显示行数 */
	private RadioGroup showRowGroup;
	private RadioButton showTwoRowRadio;
	private RadioButton showTriRowRadio;
	
	/** 是否多单打印 */
	CheckBox morePrintCheck;
	
	/** 是否自动添加商品 */
	private CheckBox autoAddCheck;

	CheckBox oneDishCheck;
	/** 是否启用按钮提示音 */
	private CheckBox soundCheck;
	/** 是否打印厨房总单 */
	CheckBox kitchenTotalPrintCheck;
	
	/** 各设置页面 */
	View displaySettingView;//显示设置
	View billFormatView;//票据格式
	View layoutSettingView;//布局设置
	View kitchenSettingView;//厨房设置
	View localServiceView;//局域网同步服务
	View aboutSettingView;//关于
	
	/** 打印测试按钮 */
	private View printTest3View;
	private View kPrintTest1View;
	private View kPrintTest2View;
	private View kPrintTest3View;
	private View kPrintTest4View;
	private View kPrintTotalTestView;
	
	TextView bluetoothNameText;
	private TextView bluetoothAddressText;
	/** 【蓝牙】关联打印机 */
	Button bluetoothLinkButton;
	Button printerActionButton;
	/** 厨房打印机端口1 */
	EditText kitchenPort1Edit;
	/** 厨房打印机端口2 */
	EditText kitchenPort2Edit;
	/** 厨房打印机端口3 */
	EditText kitchenPort3Edit;
	/** 厨房打印机端口4 */
	EditText kitchenPort4Edit;
	/** 厨房总单打印机端口 */
	EditText kitchenTotalPortEdit;
	/** 厨房打印机地址1 */
	EditText kitchenAddress1Edit;
	/** 厨房打印机地址2 */
	EditText kitchenAddress2Edit;
	/** 厨房打印机地址3 */
	EditText kitchenAddress3Edit;
	/** 厨房打印机地址4 */
	EditText kitchenAddress4Edit;
	/** 厨房总单打印机地址 */
	EditText kitchenTotalAddressEdit;
	
	/** 是否打印票据 */
	private SwitchButton printSwitch;
	SwitchButton kitchenPrintSwitch;
	private CheckBox dishNameCheck;
	private CheckBox payTipsCheck;
	private CheckBox payWayCheck;
	private CheckBox payMoneyCheck;
	private CheckBox originalPriceCheck;
	private QuantityView dishNameQuantityView;
	private QuantityView qtyQuantityView;
	private QuantityView salePriceQuantityView;
	private QuantityView totalQuantityView;
	private QuantityView payTipsQuantityView;
	private QuantityView payWayQuantityView;
	private QuantityView payMoneyQuantityView;
	
	CheckBox qtyCheck;
	CheckBox salePriceCheck;
	CheckBox totalCheck;
	
	/** 票据预览 */
	private TextView previewHeadBlankLine;
	private TextView previewFootBlankLine;
	TextView previewContentText;
	ImageView previewHeadImage;
	ImageView previewFootImage;
	
	/** 票据格式各分区 */
	View printModeLayout;
	View customHeaderLayout;
	View customFooterLayout;
	View printContentLayout;
	
	/** 页头设置 */
	private EditText headTitleEdit;
	private SeekBar headBlankLineSeek;
	private CheckBox bigFontCheck;
	private TextView headBlankLineText;
	private View headText1Layout;
	View headText2Layout;
	private EditText headText1Edit;
	EditText headText2Edit;
	private Button headAddButton;
	private Button headDeleteButton;
	ImageView headerImage;
	private ImageView headDeleteIcon;
	
	/** 页尾设置 */
	private SeekBar footBlankLineSeek;
	private TextView footBlankLineText;
	private View footText1Layout;
	View footText2Layout;
	private EditText footText1Edit;
	EditText footText2Edit;
	private Button footAddButton;
	private Button footDeleteButton;
	ImageView footerImage;
	private ImageView footDeleteIcon;
	
	/** 厨房打印布局 */
	LinearLayout kitchenLayout;
	LinearLayout moreLayout;
	LinearLayout kitchenAddressLayout;
	
	private TextView moreprintText;//设置更多打印
	private RadioButton jiuLeiP800Radio;
	private RadioButton nineRadio;
	/** 第三个地址布局 */
	View address3Layout;
	
	/** 选择的打印机类型 */
	Spinner printTypeSpinner;
	
	EditText printerIpEdit;
	EditText printerPortEdit;
	private RadioGroup displayMachineGroup;
	private RadioButton tbRadio;
	private RadioButton posinRadio;
	private RadioButton hsRadio;
	private RadioButton stRadio;
	private RadioButton jbRadio;
	private RadioButton bfRadio;
	private RadioButton kyRadio;
	private RadioButton jieBaoTaqRadio;
	private RadioButton jieBaoTaRadio;
	private RadioButton zsrtRadio;
	private RadioButton tda1Radio;
	/** 厨房票据的打印字符宽度单选组件 */
	private MyRadioGroup kitchenWidthGroup;
	/** 票据的打印字符宽度选择 */
	private Spinner paperWidthSpinner;
	/** 打印联数 */
	private QuantityView printNoteCountView;
	/** 打印机地址说明 */
	TextView addressContentText;
	
	/** 厨房打印机端口选择 */
	private RadioGroup kitchenBillPortGroup;
	
	/** 厨房打印机地址布局 */
	private View kitchenBillAddressLayout;
	
	/**
	 * Opened in onCreate on the DoubleScreenSetting preferences file. onActivityResult also stores
	 * picked banner, voice and video paths here, so it must be set before any picker result
	 * arrives.
	 */
	SharedPreferences doubleScreenPrefs;
	/** 是否显示广告页面 */
	SwitchButton doubleScreenSwitch;
	/** 是否显示销售信息 */
	private SwitchButton showSaleInfoSwitch;
	/** 广告语 */
	private EditText advertiseEdit;
	/** 播放内容 */
	private RadioGroup playContentGroup;
	private RadioButton choicePictureRadio;
	private RadioButton choiceVideoRadio;
	/** 图片播放面板 */
	LinearLayout picturePanelLayout;
	
	/** 图片播放时间 */
	private RadioGroup pictureShowTimeGroup;
	private RadioButton radio2Seconds;
	private RadioButton radio5Seconds;
	private RadioButton radio10Seconds;
	private RadioButton radio15Seconds;
	/** 广告图片路径 */
	TextView picturePathText;
	/** 清空图片地址 */
	private ImageView clearPicturePathIcon;
	/** 选择广告图片 */
	private TextView choosePictureText;
	/** 录音路径 */
	TextView voicePathText;
	/** 清空录音地址 */
	private ImageView clearVoicePathIcon;
	/** 选择录音文件 */
	private TextView chooseVoiceText;
	/** 视频面板 */
	LinearLayout videoLayout;
	/** 视频路径 */
	TextView videoPathText;
	/** 清空视频地址 */
	private ImageView clearVideoPathIcon;
	/** 选择视频文件 */
	private TextView chooseVideoText;
	
	/**
	 * Intent aimed at ServerService, built in onCreate for the LAN sync section.
	 */
	Intent serverIntent;
	private View aboutVersionLayout;
	/** 作为从端 */
	SwitchButton subClientSwitch;
	/** 从端IP地址 */
	EditText subAddressEdit;
	/** 从端端口*/
	EditText subPortEdit;
	/** 作为主端*/
	SwitchButton majorClientSwitch;
	/** 主端IP地址 */
	private EditText majorAddressEdit;
	/** 主端端口*/
	EditText majorPortEdit;
	private TextView operatingModeText;
	
	/**
	 * Receives what=1000 with the version bundle, or what=1002 with an error text, from
	 * checkVersion.
	 */
	Handler updateHandler=new UpdateHandler(this);

	/**
	 * Title applied to the file dialog in onCreateDialog. Activity caches managed dialogs per id
	 * and calls onCreateDialog only once for each id, so the title must be set before the first
	 * showDialog for that id.
	 */
	String dialogTitle;	
	protected String charsetName="GB2312";
	
	/** 下载的文件长度 */
	public int downloadId;
	/** 下载文件的保存路径 */
	public String downloadPath;
	
	/**
	 * Shows the confirm dialog with the unplug_print text and a next button. What happens on
	 * confirmation is up to DialogOkClickListener.
	 */
	static void showUnplugPrinterDialog(SettingActivity activity){
		ToastUtil.showDialog(activity, new DialogOkClickListener(activity),
				activity.getResources().getString(R.string.unplug_print),
				activity.getResources().getString(R.string.next));
	}
	
	/**
	 * The window token is taken from titleText, but any view attached to this window yields the
	 * same token. Any exception, including one from titleText not yet being bound, is printed and
	 * ignored.
	 */
	static void hideSoftInput(SettingActivity activity){
		try{
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.titleText.getWindowToken(), 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/** 递归设置控件及其子控件是否可用 */
	private void setViewTreeEnabled(View aView,boolean isEnabled){
		// The view itself is changed before its children, and every ViewGroup is walked
		// depth-first. Nested layouts, such as a RadioGroup holding its buttons, therefore change
		// as a whole.
		aView.setEnabled(isEnabled);
		if (aView instanceof ViewGroup) {
			ViewGroup viewgroup=(ViewGroup)aView;
			for(int i=0;i<viewgroup.getChildCount();i++){
				setViewTreeEnabled(viewgroup.getChildAt(i),isEnabled);// 递归进去，设置孙子辈
			}
		}
	}
	
	/**
	 * Each button gets its own CustomTextClickListener. onCreate binds the header and footer add
	 * and delete buttons through this.
	 */
	private void bindButtonClick(Button button){
		button.setOnClickListener(new CustomTextClickListener(this));
	}
	
	/**
	 * onCreate applies the stored checked states first and binds afterwards, so restoring those
	 * states never reaches PrintContentCheckListener.
	 */
	private void bindCheckChange(CheckBox item){
		item.setOnCheckedChangeListener(new PrintContentCheckListener(this));
	}
	
	/**
	 * Each call loads both the IP and the port from the database, but adds a watcher only to the
	 * given edit. onCreate calls this for the IP edit and then the port edit. On the second call
	 * the IP text is set again after the IP watcher exists, so that watcher sees one change event
	 * carrying the stored value. Empty stored values become empty text after trim.
	 */
	private void bindPrinterEdits(EditText item){
		String printerIp=PosDatabase.getSysParm("PrinterIp","").trim();
		String printerPort=PosDatabase.getSysParm("PrinterPort","").trim();
		printerIpEdit.setText(printerIp);
		printerPortEdit.setText(printerPort);
		item.addTextChangedListener(new PrinterAddressWatcher(this,item));
	}

	/**
	 * The text must already be filled before this runs, as onCreate does, so the initial setText
	 * does not go through PrefTextWatcher.
	 */
	private void bindTextSave(EditText item,String key){
		item.addTextChangedListener(new PrefTextWatcher(this, key));
	}
	
	/**
	 * With a stored path, both the settings icon and the preview image are decoded from that file.
	 * BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves the
	 * view blank. With no path, the icon tag becomes "" and the preview is hidden. callIndex is
	 * the same request code that onActivityResult handles: 1234 for the header and 5678 for the
	 * footer.
	 */
	private void bindImagePicker(ImageView iconView,ImageView deleteView,ImageView photoView,int callIndex,String key){
		String curPath=PosDatabase.getSysParm(key,"");
		if(!TextUtils.isEmpty(curPath)){
			iconView.setImageBitmap(BitmapFactory.decodeFile(curPath));
			photoView.setImageBitmap(BitmapFactory.decodeFile(curPath));
		}else{
			iconView.setTag("");
			photoView.setVisibility(View.GONE);
		}
		iconView.setOnClickListener(new ShowDialogClickListener(this, callIndex));
		deleteView.setOnClickListener(new ClearImageClickListener(this,iconView,photoView,key));
	}
	
	/**
	 * value must be a decimal string, or parseInt throws. Example: "3" gives progress 3, the label
	 * "3行" and a preview TextView three lines high. The label reads back getProgress, which
	 * SeekBar clamps to its max, while setLines uses the raw number. A value above the max
	 * therefore shows the clamped count but a taller preview.
	 */
	private void bindLineSeek(SeekBar progressView, TextView progressText, TextView linesView, String key, String value){
		int percent=Integer.parseInt(value);
		progressView.setProgress(percent);
		progressText.setText(new StringBuilder(String.valueOf(progressView.getProgress())).append("行").toString());
		linesView.setLines(percent);
		progressView.setOnSeekBarChangeListener(new LineCountSeekListener(this,progressText,linesView,key));
	}
	
	/** 测试厨房打印机 */
	static void testKitchenPrinter(SettingActivity activity,String printerIp,String printerPort){
		// Both IP and port must be non-empty, or a toast asks for them. Once that holds, the IP
		// and port parts of the second test are already true, so only kitchenPrinterType decides.
		// Type 0 does nothing and shows nothing. Type 1, or any other non-zero type, starts a
		// PrintTicketThread for that address.
		if(!TextUtils.isEmpty(printerIp)&&!TextUtils.isEmpty(printerPort)){
			if(activity.kitchenPrinterType!=0&&(activity.kitchenPrinterType!=1||!TextUtils.isEmpty(printerIp))
					&&(activity.kitchenPrinterType!=1||!TextUtils.isEmpty(printerPort))){
				new PrintTicketThread(activity,printerIp,printerPort).start();
			}
		}else{
			ToastUtil.showToast(activity, "请输入ip和端口", Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Static route to buildSampleBill for code that holds only the activity reference.
	 */
	static void addSampleBillFlows(SettingActivity activity,ArrayList saleFlowList,ArrayList notNetPayFlowList){
		activity.buildSampleBill(saleFlowList,notNetPayFlowList);
	}
	
	/**
	 * PrefIntListener stores the new count under key. loadQuantityViews binds only after every
	 * value has been loaded.
	 */
	private void bindQuantity(QuantityView quantityView,String key){
		quantityView.setOnQuantityChangeListener(new PrefIntListener(this, key));
	}
	
	/**
	 * Same as saveSetting, so a failed write is swallowed here too.
	 */
	static void saveSysParm(String key,String content){
		saveSetting(key,content);
	}
	
	/**
	 * Fills the given lists with fixed demo data for the bill preview. It appends, never clears,
	 * so passing non-empty lists keeps their old entries ahead of the sample ones.
	 */
	void buildSampleBill(ArrayList<SaleFlow> saleFlowList,ArrayList<NotNetPayFlow> notNetPayFlowList){
		new SaleFlow();
		// Three identical lines of 2 at 15, each with amount roundDecimal(30, 2) = 30. The lines
		// total 90, which matches the saleTotal that buildPreviewText sets.
		SaleFlow onsale=new SaleFlow();
		onsale.itemCode="00020015";
		onsale.itemName="红烧肉";
		onsale.price=15;
		onsale.qty=2;
		onsale.amount=CommonUtils.roundDecimal(onsale.price*onsale.qty, 2);//小计,销售数量*销售价格
		saleFlowList.add(onsale);			
		SaleFlow onsale2=new SaleFlow();
		onsale2.itemCode="00020015";
		onsale2.itemName="红烧肉";
		onsale2.price=15;
		onsale2.qty=2;
		onsale2.amount=CommonUtils.roundDecimal(onsale2.price*onsale2.qty, 2);//小计,销售数量*销售价格
		saleFlowList.add(onsale2);			
		SaleFlow onsale3=new SaleFlow();
		onsale3.itemCode="00020015";
		onsale3.itemName="红烧肉";
		onsale3.price=15;
		onsale3.qty=2;
		onsale3.amount=CommonUtils.roundDecimal(onsale3.price*onsale3.qty, 2);//小计,销售数量*销售价格
		saleFlowList.add(onsale3);
		
		NotNetPayFlow payIncome=new NotNetPayFlow();//输入金额
		// payFlag stores the enum ordinal, so reordering the ChangeType constants would change
		// these flags. The sample takes 100 in cash and gives 10 back as change, both at currency
		// rate 1.
		payIncome.payFlag=ChangeType.Pay.ordinal();
		payIncome.paymentCode=PaymentType.Cash.getCode();
		payIncome.paymentName=getString(R.string.Cash);
		payIncome.payAmount=100;
		payIncome.currencyRate=1;
		notNetPayFlowList.add(payIncome);
		
		NotNetPayFlow payRefund=new NotNetPayFlow();//找零
		payRefund.payFlag=ChangeType.SmallChange.ordinal();
		payRefund.paymentCode=PaymentType.Cash.getCode();
		payRefund.paymentName=getString(R.string.Cash);
		payRefund.payAmount=10;
		payRefund.currencyRate=1;
		notNetPayFlowList.add(payRefund);
	}
	
	/** 保存厨房票据格式 */
	static void saveKitchenBillFormat(String[] lengths){
		// lengths must hold at least eight entries, indexes 0 to 7, one per key below. All nine
		// writes share one transaction: any failure rolls every one of them back, and the database
		// is closed in every case.
		try{
			// The two option strings differ only in their third character. Which one is written
			// depends on the static kitchen width: 32 picks the first, any other width picks the
			// second.
			String printOptions=kitchenCharsWidth==32?"110111100":"111111100";
			PosDatabase.openDatabase();
			PosDatabase.beginTransaction();
			PosDatabase.saveSysParmNoTransaction("xp_prt_op_k", printOptions);
			PosDatabase.saveSysParmNoTransaction("xp_item_len_k", lengths[0]);
			PosDatabase.saveSysParmNoTransaction("xp_qty_len_k", lengths[1]);
			PosDatabase.saveSysParmNoTransaction("xp_prc_len_k", lengths[2]);
			PosDatabase.saveSysParmNoTransaction("xp_cnt_len_k", lengths[3]);
			PosDatabase.saveSysParmNoTransaction("xp_info_len_k", lengths[4]);
			PosDatabase.saveSysParmNoTransaction("xp_payway_len_k", lengths[5]);
			PosDatabase.saveSysParmNoTransaction("xp_pay_len_k", lengths[6]);
			PosDatabase.saveSysParmNoTransaction("xp_prt_len_k", lengths[7]);
			PosDatabase.commitTransaction();
			Log.d("SettingActivity", "saveKBillFormatSettings successed!");
		}catch(Exception ex){
			PosDatabase.rollbackTransaction();
			ex.printStackTrace();
		}finally{
			PosDatabase.closeDatabase();
		}
	}
	
	/**
	 * Starts a SettingActivityThread for the activity. The work that thread does belongs to that
	 * class.
	 */
	static void startVersionCheck(SettingActivity activity){
		new SettingActivityThread(activity).start();
	}
	
	/** 向服务器查询最新版本 */
	static void checkVersion(SettingActivity activity){
		// Sends the app name and PKV to the version API. On a result, it posts what=1000 with
		// arg1=1 and a bundle holding the installed version plus the server's Version, MinVersion,
		// FileLength (as "length"), URL and Message. showUpdateDialog later reads Message, URL and
		// length from that bundle.
		try{
			String versionName=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			CloudUtil cloudUtil=new CloudUtil(activity);
			JSONObject request=new JSONObject();
			request.put("AppName", "cloud.pos.cy.Android");
			request.put("PKV", cloudUtil.PKV());
			// requestApi is also given updateHandler. A null result sends no message from here.
			JSONObject result=HttpApi.requestApi(activity, "platform/api/clientsystem/version", request, activity.updateHandler);
			if(result!=null){
				Message message=new Message();
				message.what=1000;
				message.arg1=1;
				Bundle bundle=new Bundle();
				bundle.putString("VersionName", versionName);
				bundle.putString("VersionNew", result.getString("Version"));
				bundle.putString("MinVersion", result.getString("MinVersion"));
				bundle.putString("length", result.optString("FileLength"));
				bundle.putString("URL", result.getString("URL"));
				bundle.putString("Message", result.getString("Message"));
				message.setData(bundle);
				activity.updateHandler.sendMessage(message);
			}
		}catch(Exception ex){
			Message message=new Message();
			message.what=1002;
			message.obj=ex.getMessage();
			activity.updateHandler.sendMessage(message);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stored in the isPosin preferences file. onCreate reads it back to choose the machine radio
	 * and, for serial port 4, the spinner entry. commit writes synchronously, so the value is on
	 * disk when this returns.
	 */
	static void saveIsPosin(SettingActivity activity,String isPosin){
		SharedPreferences.Editor editor=activity.getSharedPreferences("isPosin", Context.MODE_PRIVATE).edit();
		editor.putString("isPosin", isPosin);
		Log.i("SettingActivity","isPosin="+isPosin);
		editor.commit();
	}
	
	/** 打开续费页面 */
	static void openRenewPage(SettingActivity activity,boolean hasPermission){
		// Without permission, only the grant_no_msg toast appears. With permission, a VIEW intent
		// opens a login URL that carries the stored operator password after CloudUtil.Encrypt,
		// plus PKV; returnUrl selects the page opened after login. When no app can handle the
		// intent, startActivity throws and a no-browser toast is shown instead.
		if(hasPermission){
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");
			String strShortLogin=PosDatabase.getSysParm("shortLogin","y");
			String strCode=PosDatabase.getSysParm("OperatorCode","");
			CloudUtil cloudUtil=new CloudUtil(activity);
			String strPass=PosDatabase.getSysParm("OperatorPwd", "");
			strPass=cloudUtil.Encrypt(strPass);
			LogUtil.info("获取密码---> ****"+" == "+strShortLogin);
			String url="";
			// shortLogin "N", in any case, selects LoginType 0 with LastLoginCode as the account.
			// Anything else, including the default "y", selects LoginType 1 with TenantCode and
			// OperatorCode.
			if(strShortLogin.equalsIgnoreCase("N")){
				url=String.format("%sAccount/Login?LoginType=%s&UserAccount=%s&Password=%s&PKV=%s&returnUrl=%s",
						"https://passport.cloudpos.example/","0",PosDatabase.getSysParm("LastLoginCode",""),strPass,cloudUtil.PKV(),"http://app.cloudpos.example/Item");
			}else{
				url=String.format("%sAccount/Login?LoginType=%s&TenantCode=%s&UserAccountN=%s&PasswordN=%s&PKV=%s&returnUrl=%s", 
						"https://passport.cloudpos.example/","1",PosDatabase.getSysParm("TenantCode",""),strCode,strPass,cloudUtil.PKV(),"http://app.cloudpos.example/Item");
			}
			// The format string always contains '?', so indexOf never returns -1 here. Only the
			// part before it is logged, which leaves the password and PKV query out of the log.
			LogUtil.info("续费url---> "+url.substring(0, url.indexOf('?')));
			intent.setData(Uri.parse(url));
			try{
				activity.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				String text=activity.getResources().getString(R.string.warning_do_not_have_browser);
				ToastUtil.showToast(text, activity, Toast.LENGTH_LONG);
			}
		}else{
			ToastUtil.showToast(activity, R.string.grant_no_msg, 2, true);
		}
	}
	
	/**
	 * A missing key yields 1. A stored value that is not an integer makes parseInt throw, and
	 * loadQuantityViews has no catch around this.
	 */
	private static void loadQuantity(QuantityView quantityView,String key){
		int value=Integer.parseInt(PosDatabase.getSysParm(key, "1"));
		quantityView.setValue(value);
	}

	/**
	 * Exceptions are swallowed without a log, so after a failed write the database keeps its
	 * earlier value.
	 */
	static void saveSetting(String key, String content) {
		try {
			PosDatabase.saveSysParm(key, content);
			Log.d("SettingActivity", "saveSetting \"" + key + "\" in [" + content + "] successed!");
		} catch (Exception localException) {
			
		}
	}
	
	/** 控制界面控件可用 */
	final void setControlsEnabled(boolean isEnabled){
		// Follows the bill print switch: onCreate calls this with the switch state before the
		// switch listener is attached. Disabling greys out the printer mode, header, footer and
		// print-content controls named here together.
		kitchenPrintSwitch.setEnabled(isEnabled);
		printTypeSpinner.setEnabled(isEnabled);
		paperWidthSpinner.setEnabled(isEnabled);
		printerIpEdit.setEnabled(isEnabled);
		printerPortEdit.setEnabled(isEnabled);
		printNoteCountView.setEnabled(isEnabled);
		
		headTitleEdit.setEnabled(isEnabled);
		bigFontCheck.setEnabled(isEnabled);
		headBlankLineSeek.setEnabled(isEnabled);
		
		headText1Edit.setEnabled(isEnabled);
		headText2Edit.setEnabled(isEnabled);
		headAddButton.setEnabled(isEnabled);
		headDeleteButton.setEnabled(isEnabled);
		headerImage.setEnabled(isEnabled);
		headDeleteIcon.setEnabled(isEnabled);
		
		footBlankLineSeek.setEnabled(isEnabled);
		footText1Edit.setEnabled(isEnabled);
		footText2Edit.setEnabled(isEnabled);
		footAddButton.setEnabled(isEnabled);
		footDeleteButton.setEnabled(isEnabled);
		footerImage.setEnabled(isEnabled);
		footDeleteIcon.setEnabled(isEnabled);
		
		dishNameQuantityView.setEnabled(isEnabled);
		qtyQuantityView.setEnabled(isEnabled);
		salePriceQuantityView.setEnabled(isEnabled);
		totalQuantityView.setEnabled(isEnabled);
		payTipsQuantityView.setEnabled(isEnabled);
		payWayQuantityView.setEnabled(isEnabled);
		payMoneyQuantityView.setEnabled(isEnabled);
		
		qtyCheck.setEnabled(isEnabled);
		salePriceCheck.setEnabled(isEnabled);
		totalCheck.setEnabled(isEnabled);
		originalPriceCheck.setEnabled(isEnabled);
	}
	
	/** 保存票据格式 */
	static void saveBillFormat(String[] lengths){
		// Same contract as saveKitchenBillFormat for the non-kitchen keys. lengths[0] goes to
		// xp_item_len through lengths[7] to xp_prt_len, all in one transaction that is rolled back
		// on any failure.
		try{
			PosDatabase.openDatabase();
			PosDatabase.beginTransaction();
			PosDatabase.saveSysParmNoTransaction("xp_item_len", lengths[0]);
			PosDatabase.saveSysParmNoTransaction("xp_qty_len", lengths[1]);
			PosDatabase.saveSysParmNoTransaction("xp_prc_len", lengths[2]);
			PosDatabase.saveSysParmNoTransaction("xp_cnt_len", lengths[3]);
			PosDatabase.saveSysParmNoTransaction("xp_info_len", lengths[4]);
			PosDatabase.saveSysParmNoTransaction("xp_payway_len", lengths[5]);
			PosDatabase.saveSysParmNoTransaction("xp_pay_len", lengths[6]);
			PosDatabase.saveSysParmNoTransaction("xp_prt_len", lengths[7]);
			PosDatabase.commitTransaction();
			Log.d("SettingActivity", "saveBillFormatSettings successed!");
		}catch(Exception ex){
			PosDatabase.rollbackTransaction();
			ex.printStackTrace();
		}finally{
			PosDatabase.closeDatabase();
		}
	}
	
	/** 记录当前已连接的USB设备 */
	static void recordUsbDevices(SettingActivity activity){
		// Takes a snapshot of the USB devices attached now, so findUsbPrinter can later spot the
		// one that was added. The list is always replaced, even when empty. The plug_print prompt
		// appears only when at least one device is already attached; with none, no dialog is
		// shown.
		UsbManager usbManager=(UsbManager)activity.getSystemService(Context.USB_SERVICE);
		activity.usbDeviceList=new ArrayList<UsbDevice>();
		HashMap<String,UsbDevice> deviceList=usbManager.getDeviceList();
		if(!deviceList.isEmpty()){
			for(UsbDevice device:deviceList.values()){
				activity.usbDeviceList.add(device);
			}
			ToastUtil.showDialog(activity, new SendMessageClickListener(activity),
					activity.getResources().getString(R.string.plug_print),
					activity.getResources().getString(R.string.next));
		}
	}
	
	/** 设置广告页是否可用 */
	final void setDoubleScreenEnabled(boolean isOpenDoubleScreen){		
		// Besides enabling, choicePictureRadio alone also gets setClickable, so its touch handling
		// follows the switch as well.
		showSaleInfoSwitch.setEnabled(isOpenDoubleScreen);
		playContentGroup.setEnabled(isOpenDoubleScreen);
		advertiseEdit.setEnabled(isOpenDoubleScreen);
		choicePictureRadio.setEnabled(isOpenDoubleScreen);
		choiceVideoRadio.setEnabled(isOpenDoubleScreen);
		radio2Seconds.setEnabled(isOpenDoubleScreen);
		radio5Seconds.setEnabled(isOpenDoubleScreen);
		radio10Seconds.setEnabled(isOpenDoubleScreen);
		radio15Seconds.setEnabled(isOpenDoubleScreen);
		choicePictureRadio.setClickable(isOpenDoubleScreen);
		choosePictureText.setEnabled(isOpenDoubleScreen);
		clearPicturePathIcon.setEnabled(isOpenDoubleScreen);
		chooseVoiceText.setEnabled(isOpenDoubleScreen);
		clearVoicePathIcon.setEnabled(isOpenDoubleScreen);		
		chooseVideoText.setEnabled(isOpenDoubleScreen);
		clearVideoPathIcon.setEnabled(isOpenDoubleScreen);		
	}
	
	/** 查找新插入的USB设备 */
	static Boolean findUsbPrinter(SettingActivity activity) {
		// Requires recordUsbDevices to have run first, since usbDeviceList must be non-null.
		// Returns true for the first attached device not in that snapshot and keeps it in
		// pendingUsbDevice. Returns false when nothing is attached or every device was already
		// present. HashMap iteration order decides which device wins when several are new.
		UsbManager usbManager=(UsbManager)activity.getSystemService(Context.USB_SERVICE);
		HashMap<String,UsbDevice> deviceList=usbManager.getDeviceList();
		if(!deviceList.isEmpty()){
			Iterator<UsbDevice> iterator=deviceList.values().iterator();
			while(iterator.hasNext()){
				UsbDevice device=iterator.next();
				// contains relies on UsbDevice.equals, comparing against the objects recorded
				// earlier.
				if(!activity.usbDeviceList.contains(device)){
					activity.pendingUsbDevice=device;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Binds the kitchen section and restores its width and its three flag checkboxes. It runs from
	 * onCreate, so the port group's listener exists before onPostCreate checks the stored kitchen
	 * printer type.
	 */
	private void initKitchenViews() {
		kitchenLayout=(LinearLayout)findViewById(R.id.ll);
		moreLayout=(LinearLayout)findViewById(R.id.llMore);
		kitchenAddressLayout=(LinearLayout)findViewById(R.id.ll__kitchen_totalBill_address);
		kitchenTotalPrintCheck=(CheckBox)findViewById(R.id.ckChickenTotalPrint);
		oneDishCheck=(CheckBox)findViewById(R.id.ckOneDish);
		morePrintCheck=(CheckBox)findViewById(R.id.ckMorePrint);
		// On API 17 and below, each of the three checkboxes gets 15dp of extra left padding,
		// converted to pixels with rounding. For example, density 1.5 gives (int)(22.5 + 0.5) = 23
		// px added to the existing padding.
		if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN_MR1){
			DisplayMetrics display=this.getResources().getDisplayMetrics();
			int pl=(int)(15*display.density+0.5f)+kitchenTotalPrintCheck.getPaddingLeft();
			int pt=kitchenTotalPrintCheck.getPaddingTop();
			int pr=kitchenTotalPrintCheck.getPaddingRight();
			int pb=kitchenTotalPrintCheck.getPaddingBottom();
			kitchenTotalPrintCheck.setPadding(pl,pt,pr,pb);
			
			pl=(int)(15*display.density+0.5f)+oneDishCheck.getPaddingLeft();
			pt=oneDishCheck.getPaddingTop();
			pr=oneDishCheck.getPaddingRight();
			pb=oneDishCheck.getPaddingBottom();
			oneDishCheck.setPadding(pl,pt,pr,pb);
				
			pl=(int)(15*display.density+0.5f)+morePrintCheck.getPaddingLeft();
			pt=morePrintCheck.getPaddingTop();
			pr=morePrintCheck.getPaddingRight();
			pb=morePrintCheck.getPaddingBottom();
			morePrintCheck.setPadding(pl, pt, pr, pb);
		}
		kitchenBillAddressLayout=findViewById(R.id.ll__kitchen_bill_address);
		moreprintText=(TextView)findViewById(R.id.tvsetMoreprint);
		
		//厨房打印机端口设置
		kitchenBillPortGroup=(RadioGroup)findViewById(R.id.rg_kitchen_bill_port);
		kitchenBillPortGroup.setOnCheckedChangeListener(new KitchenPortListener(this));
		
		// KCharsWith defaults to "48". 32 checks the 58 radio, and any other width, 48 included,
		// checks the 88 radio. Unlike most controls here, BillPaperListener is attached before
		// this check call.
		kitchenCharsWidth=CommonUtils.parseIntSafe(PosDatabase.getSysParm("KCharsWith", "48"));
		kitchenWidthGroup=(MyRadioGroup)findViewById(R.id.mrg_kprintwidth);
		kitchenWidthGroup.setOnCheckedChangeListener(new BillPaperListener(this));
		if(kitchenCharsWidth==32){
			kitchenWidthGroup.check(R.id.rb_kbill_58);
		}else{
			kitchenWidthGroup.check(R.id.rb_kbill_88);
		}
		
		// PrintTotalKBill is compared with exact "N", while oneDish and morePrint ignore case. A
		// stored lowercase "n" therefore ticks the total-bill box but clears the other two.
		String isPrintTotalKBill=PosDatabase.getSysParm("PrintTotalKBill","N");
		if("N".equals(isPrintTotalKBill))
			kitchenTotalPrintCheck.setChecked(false);
		else 
			kitchenTotalPrintCheck.setChecked(true);
		String isoneDish=PosDatabase.getSysParm("oneDish","N");
		if(isoneDish.equalsIgnoreCase("N"))
			oneDishCheck.setChecked(false);
		else
			oneDishCheck.setChecked(true);
		String ismorePrint=PosDatabase.getSysParm("morePrint", "N");// 是否多单打印
		if( ismorePrint.equalsIgnoreCase("N") )
			morePrintCheck.setChecked(false);
		else
			morePrintCheck.setChecked(true);
		
		// Listeners for the three flags are attached only after their stored states are applied.
		moreprintText.setOnClickListener(new LoginWebClickListener(this));
		
		kitchenTotalPrintCheck.setOnCheckedChangeListener(new PrintTotalKBillCheckListener(this));
		oneDishCheck.setOnCheckedChangeListener(new OneDishCheckListener(this));
		morePrintCheck.setOnCheckedChangeListener(new MorePrintCheckListener(this));
	}
	
	/**
	 * Each quantity view gets its stored value before any listener is attached. The initial
	 * setValue calls therefore run with no PrefIntListener present. Both the load and the bind use
	 * the same key per view, so stored values and later edits stay under one name.
	 */
	final void loadQuantityViews(){
		loadQuantity(printNoteCountView, "PrintNoteCount");
		loadQuantity(dishNameQuantityView, "xp_item_len");
		loadQuantity(qtyQuantityView, "xp_qty_len");
		loadQuantity(salePriceQuantityView, "xp_prc_len");
		loadQuantity(totalQuantityView, "xp_cnt_len");
		loadQuantity(payTipsQuantityView, "xp_info_len");
		loadQuantity(payWayQuantityView, "xp_payway_len");
		loadQuantity(payMoneyQuantityView, "xp_pay_len");
		
		bindQuantity(printNoteCountView, "PrintNoteCount");
		bindQuantity(dishNameQuantityView, "xp_item_len");
		bindQuantity(qtyQuantityView, "xp_qty_len");
		bindQuantity(salePriceQuantityView, "xp_prc_len");
		bindQuantity(totalQuantityView,"xp_cnt_len");
		bindQuantity(payTipsQuantityView,"xp_info_len");
		bindQuantity(payWayQuantityView,"xp_payway_len");
		bindQuantity(payMoneyQuantityView,"xp_pay_len");
	}
	
	/** 连接新插入的USB打印机 */
	static void connectUsbPrinter(SettingActivity activity){
		// Needs pendingUsbDevice from findUsbPrinter. The ids are committed to the Device
		// preferences as strings, then UsbPrinter loads its settings only when both ids are
		// non-negative. saveSettings later persists the same ids under VendorID and ProductID for
		// type 6.
		activity.productId=activity.pendingUsbDevice.getProductId();
		activity.vendorId=activity.pendingUsbDevice.getVendorId();
		SharedPreferences.Editor editor=activity.getSharedPreferences("Device", Context.MODE_PRIVATE).edit();
		editor.putString("pid", String.valueOf(activity.productId));
		editor.putString("vid", String.valueOf(activity.vendorId));
		editor.commit();
		if(activity.productId>=0&&activity.vendorId>=0){
			new UsbPrinter(activity, activity.productId, activity.vendorId, activity.bluetoothHandler).loadSettings();
		}
	}
	
	/** 拼接自定义样式的票据 */
	final synchronized String buildPreviewText(){
		// Renders a sample bill with the current stored format into text for the preview pane.
		// Example data: card 80, sale 100, paid 90, change 10, member 1, plus the sample lines
		// from buildSampleBill. It is synchronized on the activity, and any exception yields an
		// empty preview.
		String billText="";
		BillInfo billInfo=new BillInfo();
		ArrayList<SaleFlow> saleFlowList=new ArrayList<SaleFlow>();
		ArrayList<NotNetPayFlow> notNetPayFlowList=new ArrayList<NotNetPayFlow>();
		try{
			billInfo.cardNo="牌号:80";
			billInfo.billNo="201212060001";
			billInfo.saleWay=SaleWay.SALE;
			billInfo.operatorCode="1001";
			billInfo.operDate=DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
			billInfo.saleMoney=100;
			billInfo.realPay=90;
			billInfo.change=10;
			billInfo.memberInfo.id=1L;
			billInfo.memberInfo.memberName="李某某";					
						
			buildSampleBill(saleFlowList,notNetPayFlowList);
			
			// With preview on, printBill writes into previewBuffer, which is read back as the
			// preview text.
			NullPrintFunc tempPrintfunc=new NullPrintFunc(this, this);
			tempPrintfunc.preview=true;
			tempPrintfunc.saleTotal=90;
			tempPrintfunc.printBill(billInfo, saleFlowList, notNetPayFlowList, false);
			billText=tempPrintfunc.previewBuffer.toString();
		}catch(Exception ex){
			ex.printStackTrace();
			billText="";
		}
		return billText;
	}
	
	final void saveSettings(){
		// Runs from onPause. The printer-type switch writes only the keys of the current
		// printerType, then kitchen addresses for kitchen type 1, then the type flags. Everything
		// in the database shares one transaction, which is rolled back on any exception, and the
		// database is always closed.
		String printerIp=printerIpEdit.getText().toString().trim();
		String printerPort=printerPortEdit.getText().toString().trim();
		try{
			PosDatabase.openDatabase();
			PosDatabase.beginTransaction();
			// Type 0 writes "N" to IsPrintKBill. Type 1 saves the IP and port edits. Type 3 saves
			// serialPortIndex and printerBaudrate. Type 6 saves the USB ids. Other types write
			// nothing here.
			switch(printerType){
			case 0:
				PosDatabase.saveSysParmNoTransaction("IsPrintKBill", "N");
				break;
			case 1:
				PosDatabase.saveSysParmNoTransaction("PrinterIp", printerIp);
				PosDatabase.saveSysParmNoTransaction("PrinterPort", printerPort);
				break;
			case 2:
				// For bluetooth, the texts of the IP and port edits are stored as the printer
				// address and name.
				PosDatabase.saveSysParmNoTransaction("BluePrinterAddress", printerIp);
				PosDatabase.saveSysParmNoTransaction("BluePrinterName", printerPort);
				break;
			case 3:
				Log.d("打印机COM",printerIp);
				PosDatabase.saveSysParmNoTransaction("SerialPort",serialPortIndex+"");
				PosDatabase.saveSysParmNoTransaction("PrinterBaudrate", printerBaudrate);
				break;
			case 6:
				PosDatabase.saveSysParmNoTransaction("VendorID", vendorId+"");
				PosDatabase.saveSysParmNoTransaction("ProductID",productId+"");
				break;
			default:
				break;
			}
			
			// Only type 1 saves the ten kitchen values: four numbered printers plus the total-bill
			// printer, each with an IP and a port.
			switch(kitchenPrinterType){
			case 1:
				String kitchenprinterIp1=kitchenAddress1Edit.getText().toString().trim();
				String kitchenprinterIp2=kitchenAddress2Edit.getText().toString().trim();
				String kitchenprinterIp3=kitchenAddress3Edit.getText().toString().trim();
				String kitchenprinterIp4=kitchenAddress4Edit.getText().toString().trim();
				String kitchenprinterTotalIp=kitchenTotalAddressEdit.getText().toString().trim();
				String kitchenprinterPort1=kitchenPort1Edit.getText().toString().trim();
				String kitchenprinterPort2=kitchenPort2Edit.getText().toString().trim();
				String kitchenprinterPort3=kitchenPort3Edit.getText().toString().trim();
				String kitchenprinterPort4=kitchenPort4Edit.getText().toString().trim();
				String kitchenprinterTotalPort=kitchenTotalPortEdit.getText().toString().trim();
				
				PosDatabase.saveSysParmNoTransaction("KPrinterIp1", kitchenprinterIp1);
				PosDatabase.saveSysParmNoTransaction("KPrinterPort1", kitchenprinterPort1);
				PosDatabase.saveSysParmNoTransaction("KPrinterIp2", kitchenprinterIp2);
				PosDatabase.saveSysParmNoTransaction("KPrinterPort2", kitchenprinterPort2);
				PosDatabase.saveSysParmNoTransaction("KPrinterIp3", kitchenprinterIp3);
				PosDatabase.saveSysParmNoTransaction("KPrinterPort3", kitchenprinterPort3);
				PosDatabase.saveSysParmNoTransaction("KPrinterIp4", kitchenprinterIp4);
				PosDatabase.saveSysParmNoTransaction("KPrinterPort4", kitchenprinterPort4);
				PosDatabase.saveSysParmNoTransaction("KPrinterTotalIp", kitchenprinterTotalIp);
				PosDatabase.saveSysParmNoTransaction("KPrinterTotalPort", kitchenprinterTotalPort);
				break;
			default:
				break;
			}
			// 保存设置
			SharedPreferences preferences=getSharedPreferences("PrintType",MODE_PRIVATE);
			// The PrintType preferences are committed outside the database transaction. A later
			// exception rolls back the database writes but leaves this type stored.
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("type",String.valueOf(printerType));
			editor.commit();
			// UsePrinter is written only while the print switch is on, so switching off does not
			// store 0 from here.
			if(printSwitch.isChecked()) 
				PosDatabase.saveSysParmNoTransaction("UsePrinter",String.valueOf(printerType));
			// kPrinterType is always written, whatever the bill printer type.
			PosDatabase.saveSysParmNoTransaction("kPrinterType", String.valueOf(kitchenPrinterType));//厨房打印机选择
			
			PosDatabase.commitTransaction();
			LogUtil.info("SettingActivity ----> 打印设置保存成功");
		}catch(Exception ex){
			PosDatabase.rollbackTransaction();
			ex.printStackTrace();
		}finally{
			PosDatabase.closeDatabase();
		}
	}
	
	/** 票据打印测试 */
	static void printTest(SettingActivity activity){
		// Starts a PrintTestThread unless printing is off (type 0), or type 1 has an empty IP or
		// port. Other types, such as bluetooth 2 or USB 6, start regardless of the edit fields.
		// Example: type 1 with the IP filled and the port empty does nothing and shows nothing.
		String printerIp=activity.printerIpEdit.getText().toString().trim();
		String printerPort=activity.printerPortEdit.getText().toString().trim();
		if(printerType!=0&&(printerType!=1||!TextUtils.isEmpty(printerIp))&&(printerType!=1||!TextUtils.isEmpty(printerPort))){
			new PrintTestThread(activity,printerIp,printerPort).start();
		}
	}
	
	/** 显示已配对的蓝牙设备 */
	static void showBluetoothDevices(SettingActivity activity){
		// The first call creates the BluetoothPrinter. Later calls continue only while it reports
		// STATE_CONNECTED; otherwise they toast and return. An empty list of device names gives a
		// toast instead of the chooser, whose preselected row is selectedBluetoothIndex.
		if(activity.bluetoothPrinter==null){
			activity.bluetoothPrinter=new BluetoothPrinter(activity,activity.bluetoothHandler);
		}else{
			LogUtil.info("蓝牙状态--> "+activity.bluetoothPrinter.getState());
			if(activity.bluetoothPrinter.getState()!=BluetoothPrinter.STATE_CONNECTED){
				ToastUtil.showToast(activity, activity.getResources().getString(R.string.tips_bluetooth_disconnect), 3);
				return;
			}
		}
		String[] deviceNames=activity.bluetoothPrinter.getDeviceNames();
		if(deviceNames.length==0){
			ToastUtil.showToast(activity, activity.getResources().getString(R.string.tips_bluetooth_no_martch), 3);
		}else{
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.PrinterLinkBluetooth))
					.setSingleChoiceItems(deviceNames, activity.selectedBluetoothIndex, new PrinterChoiceListener(activity))
					.setPositiveButton(activity.getString(R.string.OK), new PrinterConfirmListener(activity))
					.setNegativeButton(activity.getString(R.string.CANCEL), null).create().show();
		}
	}
	
	protected final void showUpdateDialog(Message msg) {
		// hasNewVersion comes from onCreate's comparison of the installed version with
		// ApplicationExt.appName, not from msg. msg only supplies the text, the URL and the
		// length. With no new version, this only shows a toast.
		if(hasNewVersion){
			Bundle data=msg.getData();
			String message=data.getString("Message");
			String downloadURL=data.getString("URL");
			// The length string is empty when the server sent no FileLength, and parseIntSafe
			// converts it.
			int length=CommonUtils.parseIntSafe(data.getString("length"));
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(new StringBuilder(String.valueOf(getResources().getString(R.string.navigation_version))).append("\n").append(message).toString());
			// The negative button starts the download through SettingValueDialogListener. The
			// positive button postpones it, and tapping outside does not dismiss the dialog.
			builder.setNegativeButton(getResources().getString(R.string.navigation_donwnimmediately), new SettingValueDialogListener(this,downloadURL,length));
			builder.setPositiveButton(getResources().getString(R.string.navigation_donwnlater),new EmptyDialogClickListener(this));		
			AlertDialog alertDialog=builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}else{
			ToastUtil.showToast(this, "已经是最新版本", Toast.LENGTH_LONG);
		}
	}
	
	/** 显示设置页的卡线客显按钮：打开客显测试 */
	public void showKexian(View view){
		// Its public (View) signature fits an android:onClick handler. It opens KexianActivity.
		startActivity(new Intent(this, com.taltetro.cloud.dispaly.KexianActivity.class));
	}
	
	protected final void downloadUpdate(String downloadURL, int length) {
		// Does nothing at all when external storage is not mounted: no progress and no message.
		// Otherwise the file goes to <storage>/Download/<last URL path segment>; a URL ending in
		// /files/pos.apk, for example, gives .../Download/pos.apk.
		String fileName=Uri.parse(downloadURL).getLastPathSegment();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String sdPath=Environment.getExternalStorageDirectory().getAbsolutePath();
			String dirPath=new StringBuilder(String.valueOf(sdPath)).append("/Download/").toString();
			downloadPath=new StringBuilder(String.valueOf(dirPath)).append(fileName).toString();			
			// downloadId receives the expected length. The progress dialog starts at 0% before
			// SettingApkDownloadThread begins.
			downloadId=length;
			ProgressUtil.show(this, new StringBuilder(
					String.valueOf(getString(R.string.ProgressDownloading))).append("    0%").toString());
			new SettingApkDownloadThread(this, downloadURL).start();
		}
	}
	
	/** 打开意见反馈页面 */
	protected final void openSuggestPage(boolean hasPermission) {
		// Builds the same login URL as openRenewPage, with returnUrl pointing to the suggestion
		// page instead. It runs on this instance, and only the last toast argument differs in the
		// no-permission case.
		if(hasPermission){
			Intent intent=new Intent();  
			intent.setAction("android.intent.action.VIEW");
			String strShortLogin=PosDatabase.getSysParm("shortLogin","y");
			String strCode=PosDatabase.getSysParm("OperatorCode","");
			CloudUtil cloudUtil=new CloudUtil(this);
			String strPass=PosDatabase.getSysParm("OperatorPwd", "");
			strPass=cloudUtil.Encrypt(strPass);
			LogUtil.info("获取密码---> ****"+" == "+strShortLogin);
			String url="";
			if(strShortLogin.equalsIgnoreCase("N")){
				url=String.format("%sAccount/Login?LoginType=%s&UserAccount=%s&Password=%s&PKV=%s&returnUrl=%s",
						"https://passport.cloudpos.example/","0",PosDatabase.getSysParm("LastLoginCode",""),strPass,cloudUtil.PKV(),"http://app.cloudpos.example/Suggest/Create");
			}else{
				url=String.format("%sAccount/Login?LoginType=%s&TenantCode=%s&UserAccountN=%s&PasswordN=%s&PKV=%s&returnUrl=%s", 
						"https://passport.cloudpos.example/","1",PosDatabase.getSysParm("TenantCode",""),strCode,strPass,cloudUtil.PKV(),"http://app.cloudpos.example/Suggest/Create");
			}
			LogUtil.info("续费url---> "+url.substring(0, url.indexOf('?')));
			Uri content_url=Uri.parse(url);			
			intent.setData(content_url);
			try{
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
				String text=getResources().getString(R.string.warning_do_not_have_browser);
				ToastUtil.showToast(text, this, Toast.LENGTH_LONG);
			}
		}else{
			ToastUtil.showToast(this, R.string.grant_no_msg, 2, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled. Every request code still reaches super
		// afterwards.
		if(resultCode==Activity.RESULT_OK&&data!=null){
			switch(requestCode) {
			// 1234 and 5678 are the codes bindImagePicker registers for the header and footer.
			// Each updates the settings icon, the preview image and both tags with the picked
			// path, then saves it under headerPicturePath or footerPicturePath.
			case 1234:
				String filePath1=FilePathUtil.getPathFromUri(SettingActivity.this,data.getData());
				headerImage.setImageBitmap(BitmapFactory.decodeFile(filePath1));
				headerImage.setTag(filePath1);
				previewHeadImage.setVisibility(View.VISIBLE);
				previewHeadImage.setImageBitmap(BitmapFactory.decodeFile(filePath1));
				previewHeadImage.setTag(filePath1);
				saveSetting("headerPicturePath", "" + headerImage.getTag());
				break;
			case 5678:
				String filePath2=FilePathUtil.getPathFromUri(SettingActivity.this,data.getData());
				footerImage.setImageBitmap(BitmapFactory.decodeFile(filePath2));
				footerImage.setTag(filePath2);
				previewFootImage.setVisibility(View.VISIBLE);
				previewFootImage.setImageBitmap(BitmapFactory.decodeFile(filePath2));
				previewFootImage.setTag(filePath2);
				saveSetting("footerPicturePath", "" + footerImage.getTag());
				break;
			// Adds one banner photo to the stored set, then rebuilds the displayed name list from
			// every stored path whose file still exists.
			case 91011:
				String photoPath=FilePathUtil.getPathFromUri(this,data.getData());
				Log.i("SettingActivity","picturePath="+photoPath);
				// The set returned by getStringSet must not be modified, so it is copied into a
				// new HashSet before adding. Adding a path that is already present leaves the set
				// unchanged.
				Set<String> strings=doubleScreenPrefs.getStringSet("bannerPhotoPaths", null);
				Set<String> newStrings=new HashSet<String>();
				if(strings!=null){
					newStrings.addAll(strings);
				}
				newStrings.add(photoPath);
				doubleScreenPrefs.edit().putStringSet("bannerPhotoPaths", newStrings).apply();
				
				List<String> samplePaths=new ArrayList<String>();
				for(String str:newStrings){
					LogUtil.info("SettingActivity photoPath="+str);
					String samplePath="file://"+str;
					File file=new File(str);
					boolean isExists=file.exists();

					LogUtil.info("SettingActivity--->photoPath:file.exist="+isExists);
					if(isExists){
						samplePaths.add(samplePath);
					}
				}

				// Each name is followed by '_'. For example, existing files /sd/a.jpg and
				// /sd/b.png give "a.jpg_b.png_" in HashSet order, which is not guaranteed. Paths
				// of files that are gone are skipped here but stay stored.
				StringBuilder sb=new StringBuilder();
				for (int i=0;i<samplePaths.size();i++){
					int index=samplePaths.get(i).lastIndexOf("/");
					String photoName=samplePaths.get(i).substring(index+1,samplePaths.get(i).length());
					sb.append(new StringBuilder(String.valueOf(photoName)).append("_").toString());
				}
				
				picturePathText.setText(sb.toString());
				Log.i("SettingActivity","pictureName="+sb.toString());
				break;
			// Voice and video keep a single path each, replacing any earlier one. The label shows
			// only the part after the last '/'.
			case 131415:
				String voicePath=FilePathUtil.getPathFromUri(this,data.getData());//获得文件路径
				Log.i("SettingActivity","voicePath="+voicePath);
				doubleScreenPrefs.edit().putString("voicePath",voicePath).apply();
				
				String voiceName=voicePath.substring(voicePath.lastIndexOf("/")+1,voicePath.length());
				voicePathText.setText(voiceName);
				break;
			case 161718:
				String videoPath=FilePathUtil.getPathFromUri(this,data.getData());//获得文件路径
				Log.i("SettingActivity","videoPath="+videoPath);
				doubleScreenPrefs.edit().putString("videoPath",videoPath).apply();
				
				String videoName=videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.length());
				videoPathText.setText(videoName);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// finish here and the one in super both end the activity. onPause then runs and saves the
		// printer settings.
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads sections in this order: navigation, printer mode, header and footer, print
		// content, machine type, kitchen, LAN sync, customer display and about. onPostCreate then
		// restores the remaining settings and test buttons.
		super.onCreate(savedInstanceState);
		LogUtil.info("SettingActivity ----> onCreate ");
		// The keyboard stays hidden when the screen opens, even though the screen has many edit
		// fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_setting);
		appContext=(ApplicationExt)getApplicationContext();
		
		RadioGroup tabGroup=(RadioGroup)findViewById(R.id.rgOperatingMode);
		titleText=(TextView)findViewById(R.id.tvPosMainTitle);
		tabGroup.setOnCheckedChangeListener(new SettingsTabCheckListener(this));
		displayRadio=(RadioButton)findViewById(R.id.rbDisplay);
		displaySettingView=findViewById(R.id.displaySetting);//显示设置
		billFormatView=findViewById(R.id.billFormatSetting3);//票据格式
		layoutSettingView=findViewById(R.id.layoutSetting);//布局设置
		kitchenSettingView=findViewById(R.id.kitchenSetting);//厨房设置
		localServiceView=findViewById(R.id.localServiceSetting);//局域网同步服务
		aboutSettingView=findViewById(R.id.aboutSetting);//关于
		
		Button iconButton=(Button)findViewById(R.id.btnICON);
		((RelativeLayout)findViewById(R.id.layout_top)).post(new ButtonSquareRunnable(this,iconButton));		
		iconButton.setOnClickListener(new BackClickListener(this));//返回按钮
		
		deviceTypeGroup=(RadioGroup)findViewById(R.id.rgSettingDeviceType);
		showRowGroup=(RadioGroup)findViewById(R.id.rgSettingShowRow);
		showTwoRowRadio=(RadioButton)findViewById(R.id.rbSettingShowTwoRow);
		showTriRowRadio=(RadioButton)findViewById(R.id.rbSettingShowTriRow);
		soundCheck=(CheckBox)findViewById(R.id.settingSound);
		autoAddCheck=(CheckBox)findViewById(R.id.settingAutoAdd);
		// Both groups are disabled, children included, when PrinterHardware.hasLongflyLib() is
		// true.
		setViewTreeEnabled(deviceTypeGroup, !PrinterHardware.hasLongflyLib());
		setViewTreeEnabled(showRowGroup, !PrinterHardware.hasLongflyLib());
		
		printTest3View=findViewById(R.id.tvPrinterPrintTest3);
		kPrintTest1View=findViewById(R.id.tvKPrinterPrintTest1);
		kPrintTest2View=findViewById(R.id.tvKPrinterPrintTest2);
		kPrintTest3View=findViewById(R.id.tvKPrinterPrintTest3);
		kPrintTest4View=findViewById(R.id.tvKPrinterPrintTest4);
		kPrintTotalTestView=findViewById(R.id.tvKPrinterTotalPrintTest);
				
		kitchenPort1Edit=(EditText)findViewById(R.id.etPort1);
		kitchenPort2Edit=(EditText)findViewById(R.id.etPort2);
		kitchenPort3Edit=(EditText)findViewById(R.id.etPort3);
		kitchenPort4Edit=(EditText)findViewById(R.id.etPort4);
		kitchenTotalPortEdit=(EditText)findViewById(R.id.etTotalPort);
			
		kitchenAddress1Edit=(EditText)findViewById(R.id.etAddress1);
		kitchenAddress2Edit=(EditText)findViewById(R.id.etAddress2);
		kitchenAddress3Edit=(EditText)findViewById(R.id.etAddress3);
		kitchenAddress4Edit=(EditText)findViewById(R.id.etAddress4);
		kitchenTotalAddressEdit=(EditText)findViewById(R.id.etTotalAddress);
		
		previewHeadBlankLine=(TextView)findViewById(R.id.tv_bill_preview_head_blankLine);
		previewFootBlankLine=(TextView)findViewById(R.id.tv_bill_preview_foot_blankLine);
		previewContentText=(TextView)findViewById(R.id.tv_bill_preview_content);
		
		printModeLayout=findViewById(R.id.printMode);
		printTypeSpinner=(Spinner)findViewById(R.id.spinner_setting_bill_format_printmode_printType);//打印机类型
		// Being static, printerType keeps its value between instances and is shared with the
		// listener classes. A non-numeric UsePrinter goes through parseIntSafe.
		printerType=CommonUtils.parseIntSafe(PosDatabase.getSysParm("UsePrinter","0"));//当前使用的打印机
		paperWidthSpinner=(Spinner)findViewById(R.id.spinner_setting_bill_format_printmode_paperwidth);//票据的打印字符宽度
		printSwitch=(SwitchButton)findViewById(R.id.switchButton_isPrint);//打印设置开关按钮
		kitchenPrintSwitch=(SwitchButton)findViewById(R.id.switchButton_isPrintKBill);//厨房打印开关按钮
		printerIpEdit=(EditText)findViewById(R.id.etPrinterCodeAddress3);//打印机地址
		printerPortEdit=(EditText)findViewById(R.id.etPrinterCodePort3);//打印机端口
		bluetoothAddressText=(TextView)findViewById(R.id.tvPrinterAddress3);
		bluetoothNameText=(TextView)findViewById(R.id.tvPrinterName3);
		operatingModeText=(TextView)findViewById(R.id.tv_bill_adress_content3);
		printerActionButton=(Button)findViewById(R.id.tvPrinterPrintTest3);
		bluetoothLinkButton=(Button)findViewById(R.id.btnBluetoothLink);
		bluetoothLinkButton.setOnClickListener(new SettingClickListener(this));
		
		// Called once per edit. See bindPrinterEdits for the extra event the second call causes.
		bindPrinterEdits(printerIpEdit);
		bindPrinterEdits(printerPortEdit);
		
		printNoteCountView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printmode_printPaperQty);//打印联数
		address3Layout=findViewById(R.id.ll_bill_address3);//第三个地址布局
		addressContentText=(TextView)findViewById(R.id.tv_bill_adress_content3);//打印机地址说明
				
		// isPosin defaults to "0". Below, it only matters for serial port 4.
		SharedPreferences sharedPrefs=getSharedPreferences("isPosin", Context.MODE_PRIVATE);
		String isPosin=sharedPrefs.getString("isPosin", "0");
		Log.i("SettingActivity","isPosin="+isPosin);
		// Maps the stored type to a spinner position and to the address or message views: 0 goes
		// to 11, 1 to 3, 2 to 12, 3 to 4–7 or 0, 6 to 2 or 8, 7 to 1, 8 to 9 and 9 to 10. These
		// positions must stay in step with the spinner entries and PrinterTypeSelectedListener.
		// Types 4 and 5, or any other type, turn the switch on without changing the selection.
		if(printerType==0){
			printSwitch.setChecked(false);
			address3Layout.setVisibility(View.GONE);
			addressContentText.setVisibility(View.GONE);
			printTypeSpinner.setSelection(11, true);
		}else{
			printSwitch.setChecked(true);
			printTypeSpinner.setSelected(true);
			if(printerType==1){
				printTypeSpinner.setSelection(3, true);				
				address3Layout.setVisibility(View.VISIBLE);
				addressContentText.setVisibility(View.GONE);
			}else if(printerType==2){
				printTypeSpinner.setSelection(12, true);
				operatingModeText.setText(getResources().getString(R.string.printer_action_meno_03));
				printerActionButton.setVisibility(View.GONE);
				bluetoothLinkButton.setText(getString(R.string.PrinterLinkBluetooth));
				bluetoothAddressText.setText(getString(R.string.PrinterCodeBluetoothAddress));//打印机地址
				bluetoothNameText.setText(getString(R.string.PrinterCodeBluetoothName));//打印机名称
				bluetoothLinkButton.setOnClickListener(new SettingClickListener(this));
			}else if(printerType==3){
				String serialPort=PosDatabase.getSysParm("SerialPort","0");
				// parseInt throws for a non-numeric SerialPort. Port "0", the default, matches
				// none of the branches, so the spinner and the address views keep their layout
				// state.
				serialPortIndex=Integer.parseInt(serialPort);
				printerBaudrate=PosDatabase.getSysParm("PrinterBaudrate","9600");
				
				if("1".equals(serialPort)){
					printTypeSpinner.setSelection(4, true);					
					address3Layout.setVisibility(View.GONE);
					addressContentText.setVisibility(View.VISIBLE);
					addressContentText.setText(getResources().getString(R.string.setting_bill_message2));
				}else if("2".equals(serialPort)){
					printTypeSpinner.setSelection(5, true);					
					address3Layout.setVisibility(View.GONE);
					addressContentText.setVisibility(View.VISIBLE);
					addressContentText.setText(getResources().getString(R.string.setting_bill_message2));
				}else if("3".equals(serialPort)){
					printTypeSpinner.setSelection(6, true);					
					address3Layout.setVisibility(View.GONE);
					addressContentText.setVisibility(View.VISIBLE);
					addressContentText.setText(getResources().getString(R.string.setting_bill_message2));
				}else if("4".equals(serialPort)){
					// Only port 4 also checks the baud rate and machine type. 115200 with isPosin
					// "0" picks position 0 and message1. Any other pair picks position 7 and
					// message2; for example, 9600 with isPosin "0" gives 7.
					if("115200".equals(printerBaudrate)&&"0".equals(isPosin)){
						printTypeSpinner.setSelection(0, true);
						address3Layout.setVisibility(View.GONE);
						addressContentText.setVisibility(View.VISIBLE);
						addressContentText.setText(getResources().getString(R.string.setting_bill_message1));
					}else{
						printTypeSpinner.setSelection(7, true);					
						address3Layout.setVisibility(View.GONE);
						addressContentText.setVisibility(View.VISIBLE);
						addressContentText.setText(getResources().getString(R.string.setting_bill_message2));
					}
				}				
			}else if(printerType==6){
				// USB type 6 picks position 2 when that system parameter is "1" and 8 otherwise.
				// Both show message7.
				if("1".equals(PosDatabase.getSysParm("isKoolpos","0"))){
					printTypeSpinner.setSelection(2, true);
				}else{
					printTypeSpinner.setSelection(8, true);
				}
				address3Layout.setVisibility(View.GONE);
				addressContentText.setVisibility(View.VISIBLE);
				addressContentText.setText(getResources().getString(R.string.setting_bill_message7));
			}else if(printerType==7){
				printTypeSpinner.setSelection(1, true);					
				address3Layout.setVisibility(View.GONE);
				addressContentText.setVisibility(View.VISIBLE);
				addressContentText.setText(getResources().getString(R.string.setting_bill_message8));
			}else if(printerType==8){
				printTypeSpinner.setSelection(9, true);					
				address3Layout.setVisibility(View.GONE);
				addressContentText.setVisibility(View.VISIBLE);
				addressContentText.setText(getResources().getString(R.string.setting_bill_message9));
			}else if(printerType==9){
				printTypeSpinner.setSelection(10, true);					
				address3Layout.setVisibility(View.GONE);
				addressContentText.setVisibility(View.VISIBLE);
				addressContentText.setText(getResources().getString(R.string.setting_bill_message10));
			}
		}
		customHeaderLayout=findViewById(R.id.customHeader);//自定义页头
		headTitleEdit=(EditText)findViewById(R.id.edit_setting_bill_customHeader_title);//页头标题
		headBlankLineSeek=(SeekBar)findViewById(R.id.seekBar_setting_bill_customHeader_blankLine);//页头留空调节
		headBlankLineText=(TextView)findViewById(R.id.textView_setting_bill_customHeader_blankLine);//页头留空调节数值		
		bigFontCheck=(CheckBox)findViewById(R.id.animCheckBoxBigfont);//放大字体
		// "Y" in any case turns on double width. The listener is attached after the stored state
		// is applied.
		String headDblWidth=PosDatabase.getSysParm("PrintHeadDblWidth","N");
		boolean isHeadDblWidth=headDblWidth.equalsIgnoreCase("Y");
		bigFontCheck.setChecked(isHeadDblWidth);
		bigFontCheck.setOnCheckedChangeListener(new DoubleWidthCheckListener(this));
		
		headText1Layout=findViewById(R.id.item_setting_custom_header_text_ll1);		//页头自定义文字区域,第一行
		headText2Layout=findViewById(R.id.item_setting_custom_header_text_ll2);		//页头自定义文字区域,第二行
		headText1Edit=(EditText)findViewById(R.id.item_setting_custom_header_editText1);//自定义文本1
		headText2Edit=(EditText)findViewById(R.id.item_setting_custom_header_editText2);//自定义文本2
		headAddButton=(Button)findViewById(R.id.item_setting_custom_header_button_add1);
		headDeleteButton=(Button)findViewById(R.id.item_setting_custom_header_button_delete2);
		headerImage=(ImageView)findViewById(R.id.imageView_setting_bill_customHeader);//页头图片
     	headDeleteIcon=(ImageView)findViewById(R.id.imageView_setting_bill_customHeader_delete);//删除页头图片
		previewHeadImage=(ImageView)findViewById(R.id.iv_bill_preview_head_pic);//页头展示图片
		
		customFooterLayout=findViewById(R.id.customFooter);//自定义页尾
		footBlankLineSeek=(SeekBar)findViewById(R.id.seekBar_setting_bill_customFooter_blankLine);//页尾留空调节
		footBlankLineText=(TextView)findViewById(R.id.textView_setting_bill_customFooter_blankLine);//页尾留空调节数值
		previewHeadBlankLine=(TextView)findViewById(R.id.tv_bill_preview_head_blankLine);
		footText1Layout=findViewById(R.id.item_setting_custom_footer_text_ll1);//页尾自定义文字区域,第一行
		footText2Layout=findViewById(R.id.item_setting_custom_footer_text_ll2);//页尾自定义文字区域,第二行
		footText1Edit=(EditText)findViewById(R.id.item_setting_custom_footer_editText1);//自定义文本1
		footText2Edit=(EditText)findViewById(R.id.item_setting_custom_footer_editText2);//自定义文本2
		footAddButton=(Button)findViewById(R.id.item_setting_custom_footer_button_add1);
		footDeleteButton=(Button)findViewById(R.id.item_setting_custom_footer_button_delete2);
		bindButtonClick(headAddButton);
		bindButtonClick(headDeleteButton);
		bindButtonClick(footAddButton);
		bindButtonClick(footDeleteButton);
		
		footerImage=(ImageView)findViewById(R.id.imageView_setting_bill_customFooter);//页尾图片
		footDeleteIcon=(ImageView)findViewById(R.id.imageView_setting_bill_customFooter_delete);//删除页尾图片
		previewFootImage=(ImageView)findViewById(R.id.iv_bill_preview_foot_pic);//页尾展示图片
		
		String headText=PosDatabase.getSysParm("CustomHeaderText","");
		String headText2=PosDatabase.getSysParm("CustomHeaderText1","");		
		String footText=PosDatabase.getSysParm("CustomFooterText","");
		String footText2=PosDatabase.getSysParm("CustomFooterText1","");
		// Each second line is shown only when its stored text is non-empty. The first lines are
		// always filled, even with empty text.
		if(!TextUtils.isEmpty(headText2)){
			headText2Layout.setVisibility(View.VISIBLE);
			headText2Edit.setText(headText2);
		}else{
			headText2Layout.setVisibility(View.GONE);
		}
		headText1Edit.setText(headText);
		if(!TextUtils.isEmpty(footText2)){
			footText2Layout.setVisibility(View.VISIBLE);
			footText2Edit.setText(footText2);
		}else{
			footText2Layout.setVisibility(View.GONE);
		}
		footText1Edit.setText(footText);
		// Bound after every setText above, so filling the fields saves nothing.
		bindTextSave(headText1Edit, "CustomHeaderText");
		bindTextSave(headText2Edit, "CustomHeaderText1");
		bindTextSave(footText1Edit, "CustomFooterText");
		bindTextSave(footText2Edit, "CustomFooterText1");
		
		printContentLayout=findViewById(R.id.printContent);//打印内容设置
		dishNameCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_dishName);//商品名称
		qtyCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_qty);//数量
		salePriceCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_salePrice);//价格
		totalCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_total);//金额
				
		payTipsCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_payTips);//支付说明
		payWayCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_payWay);//支付方式
		payMoneyCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_payMoney);//支付金额
		originalPriceCheck=(CheckBox)findViewById(R.id.chb_setting_bill_format_printContent_printoriginalprice);//打印原价
		
		dishNameQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_dishName);//商品名称
		qtyQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_Qty);//数量
		salePriceQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_salePrice);//价格
		totalQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_total);//金额
		
		payTipsQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_payTips);//支付说明
		payWayQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_payWay);//支付方式
		payMoneyQuantityView=(QuantityView)findViewById(R.id.editTextQuantity_setting_bill_format_printContent_payMoney);//支付金额

		/** 绑定事件 */
		setControlsEnabled(printSwitch.isChecked());
		// Only an exact "Y" turns the kitchen print switch on.
		boolean isPrintKBill="Y".equals(PosDatabase.getSysParm("IsPrintKBill","N"));		
		kitchenPrintSwitch.setChecked(isPrintKBill);
		
		// Request codes 1234 and 5678 must match the cases in onActivityResult.
		bindImagePicker(headerImage,headDeleteIcon,previewHeadImage,1234,"headerPicturePath");//页头照片
		bindImagePicker(footerImage,footDeleteIcon,previewFootImage,5678,"footerPicturePath");//页尾照片
				
		//加减按钮
		loadQuantityViews();		
			
		// 设置打印项目显示状态
		String printItem = PosDatabase.getSysParm("xp_prt_op","1101111000");
		if (printItem.substring(1, 2).equals("1"))//数量
			qtyCheck.setChecked(true);
		if (printItem.substring(2, 3).equals("1"))//价格
			salePriceCheck.setChecked(true);
		if (printItem.substring(3, 4).equals("1"))//金额
			totalCheck.setChecked(true);
		if (printItem.substring(8, 9).equals("1"))//原价
			originalPriceCheck.setChecked(true);
		
		bindCheckChange(qtyCheck);
		bindCheckChange(salePriceCheck);
		bindCheckChange(totalCheck);
		bindCheckChange(originalPriceCheck);
		
		RadioGroup settingBillTabRadioGroup=(RadioGroup)findViewById(R.id.rg_setting_bill_tab);//票据tab标签
		printSwitch.setOnCheckedChangeListener(new UsePrinterCheckListener(this));//是否打印票据
		kitchenPrintSwitch.setOnCheckedChangeListener(new PrintKBillCheckListener(this));//是否打印厨房单
		// When no bill tab is checked, the first child is checked and the print mode section
		// shown. The tab listener is attached only afterwards.
		if(settingBillTabRadioGroup.getCheckedRadioButtonId()==-1){
			View printRadioButton=settingBillTabRadioGroup.getChildAt(0);
			((RadioButton)printRadioButton).setChecked(true);
			printModeLayout.setVisibility(View.VISIBLE);
		}
		settingBillTabRadioGroup.setOnCheckedChangeListener(new BillSectionCheckListener(this));		
		displayMachineGroup=(RadioGroup)findViewById(R.id.rgDisplayMachine);//显示设置--->机型
		tbRadio=(RadioButton)findViewById(R.id.rbTB);
		posinRadio=(RadioButton)findViewById(R.id.rbPosin);
		hsRadio=(RadioButton)findViewById(R.id.rbHS);
		stRadio=(RadioButton)findViewById(R.id.rbST);
		jbRadio=(RadioButton)findViewById(R.id.rbJB);
		bfRadio=(RadioButton)findViewById(R.id.rbBF);
		kyRadio=(RadioButton)findViewById(R.id.rbKY);
		jieBaoTaqRadio=(RadioButton)findViewById(R.id.rbJieBao_TAQ);
		jieBaoTaRadio=(RadioButton)findViewById(R.id.rbJieBao_TA);
		zsrtRadio=(RadioButton)findViewById(R.id.rbZSRT);
		tda1Radio=(RadioButton)findViewById(R.id.rbTDA1);
		jiuLeiP800Radio=(RadioButton)findViewById(R.id.rbJiuLeiP800);
		// Each stored code maps to one machine radio, and an unknown code leaves none checked.
		// This block runs after the printer block, so code "2" resets printerBaudrate to "9600"
		// after any SerialPort baud read there, and saveSettings will then save 9600.
		String posinType=getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");
		Log.i("SettingActivity","isPosin="+posinType);
		if("0".equals(posinType)){
			tbRadio.setChecked(true);
		}else if("1".equals(posinType)){
			posinRadio.setChecked(true);
		}else if("2".equals(posinType)){
			hsRadio.setChecked(true);
			printerBaudrate="9600";
		}else if("3".equals(posinType)){
			stRadio.setChecked(true);
		}else if("4".equals(posinType)){
			jbRadio.setChecked(true);
		}else if("8".equals(posinType)){
			bfRadio.setChecked(true);
		}else if("7".equals(posinType)){
			kyRadio.setChecked(true);
		}else if("123".equals(posinType)){
			zsrtRadio.setChecked(true);
		}else if("6".equals(posinType)){
			jieBaoTaqRadio.setChecked(true);
		}else if("66".equals(posinType)){
			jieBaoTaRadio.setChecked(true);
		}else if("1565902".equals(posinType)){
			tda1Radio.setChecked(true);
		}else if("1565903".equals(posinType)){
			jiuLeiP800Radio.setChecked(true);
		}else if("9".equals(posinType)){
			if(nineRadio!=null)
				nineRadio.setChecked(true);
		}
		displayMachineGroup.setOnCheckedChangeListener(new PrintModeCheckListener(this));
		
		// Must run before onPostCreate, which checks the kitchen port group that this method gives
		// a listener.
		initKitchenViews();
		// Same ids as earlier in onCreate, so these fields keep pointing at the same views.
		address3Layout=findViewById(R.id.ll_bill_address3);
		addressContentText=(TextView)findViewById(R.id.tv_bill_adress_content3);
		
		// Attached after the setSelection calls above. An AdapterView still reports selection
		// changes during its next layout, though, so the listener can receive the initial
		// selection.
		printTypeSpinner.setOnItemSelectedListener(new PrinterTypeSelectedListener(this));//打印机类型事件
		
		// CharsWith defaults to "48". 32 selects entry 0, and any other width selects entry 1, so
		// the default shows entry 1.
		charsWidth=CommonUtils.parseIntSafe(PosDatabase.getSysParm("CharsWith", "48"));//票据的每行字符宽度
		paperWidthSpinner.setOnItemSelectedListener(new BillPaperSizeSelectedListener(this));
		if(charsWidth==32){
			paperWidthSpinner.setSelection(0);
		}else{
			paperWidthSpinner.setSelection(1);
		}
		
		
		// The image icons next to the pay, open-table, item-label and kitchen-width radios all
		// share the one PayModeClickListener.
		findViewById(R.id.iv_quick_pay).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_classics_pay).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_open_direct).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_open_classics).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_item_lable_pic).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_item_lable_char).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_kbill_58).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_kbill_88).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_kbill_88).setOnClickListener(radioClickListener);
		findViewById(R.id.iv_kbill_88).setOnClickListener(radioClickListener);
		
		/** 局域网同步服务 */
		serverIntent=new Intent(this,ServerService.class);
		
		// 从端设置
		subClientSwitch=(SwitchButton)findViewById(R.id.switchButton_setting_localService_client_sub);
		subAddressEdit=(EditText)findViewById(R.id.et_setting_localService_address_sub);
		subPortEdit=(EditText)findViewById(R.id.et_setting_localService_port_sub);
		
		// 主端设置
		majorClientSwitch=(SwitchButton)findViewById(R.id.switchButton_setting_localService_client_major);
		majorAddressEdit=(EditText)findViewById(R.id.et_setting_localService_address_major);
		majorPortEdit=(EditText)findViewById(R.id.et_setting_localService_port_major);	
		
		/** 服务器设置状态读取 */
		String isAsClient=PosDatabase.getSysParm("AsClient", "0");//是否作为客户端1=true 0=false
		String isAsServer=PosDatabase.getSysParm("AsServer", "0");//是否作为服务器
		
		boolean asClient=false;
		boolean asServer=false;
		if(isAsClient.equals("1")){
			asClient=true;
		}
		if(isAsServer.equals("1")){
			asServer=true;
		}
		boolean serviceRunning=ServerService.server!=null&&ServerService.server.isRunning();
		
		subClientSwitch.setChecked(asClient);
		// The major switch shows on only when AsServer is "1" and ServerService.server exists and
		// reports running. For example, a stored "1" with the server not started shows off.
		majorClientSwitch.setChecked(asServer&&serviceRunning);
		subAddressEdit.setText(PosDatabase.getSysParm("localServiceIp", ""));//从端IP
		
		subPortEdit.setText(PosDatabase.getSysParm("localServicePortSub",getString(R.string.LocalServicePortValue)));//从端端口
		majorPortEdit.setText(PosDatabase.getSysParm("localServicePortMajor",getString(R.string.LocalServicePortValue)));//主端端口
		/** 设置编辑框不可用 */
		subAddressEdit.setEnabled(!asClient);
		subPortEdit.setEnabled(!asClient);
		majorPortEdit.setEnabled(!asServer);
		
		String localIpAddress="127.0.0.1";
		WifiManager wifiManager=(WifiManager)getSystemService(WIFI_SERVICE);
		if(wifiManager.isWifiEnabled()){
			int ipAddress=wifiManager.getConnectionInfo().getIpAddress();
			// getIpAddress packs the first octet in the low byte. For example, 0x0101A8C0 gives
			// 0xC0, 0xA8, 0x01, 0x01, that is 192.168.1.1.
			localIpAddress=(ipAddress&0xff)+"."+((ipAddress>>8)&0xff)+"."+((ipAddress>>16)&0xff)+"."+(ipAddress>>24&0xff);			
		}
		majorAddressEdit.setText(localIpAddress);
			
		subClientSwitch.setOnCheckedChangeListener(new ClientModeSwitchListener(this));
		majorClientSwitch.setOnCheckedChangeListener(new ServerModeSwitchListener(this));
		/** 局域网同步服务设置 结束 */
		
		/** 双屏广告设置 */
		doubleScreenPrefs=getSharedPreferences("DoubleScreenSetting", Context.MODE_PRIVATE);
		doubleScreenSwitch=(SwitchButton)findViewById(R.id.switchButton_isOpenDoubleScreen);//是否启用广告页面
		showSaleInfoSwitch=(SwitchButton)findViewById(R.id.switchButton_isShowSaleInfo);//是否显示销售信息
		advertiseEdit=(EditText)findViewById(R.id.et_setting_advertise);//广告语
		playContentGroup=(RadioGroup)findViewById(R.id.rg_setting_play_content);//播放内容(图片/视频)
		choicePictureRadio=(RadioButton)findViewById(R.id.rb_setting_double_screen_choicePicture);//播放图片
		choiceVideoRadio=(RadioButton)findViewById(R.id.rb_setting_double_screen_choiceVideo);//播放视频
		picturePanelLayout=(LinearLayout)findViewById(R.id.ll_setting_double_screen_picture);//图片设置面板
		pictureShowTimeGroup=(RadioGroup)findViewById(R.id.rg_setting_picture_show_time);//图片播放时间
		radio2Seconds=(RadioButton)findViewById(R.id.rb_setting_double_screen_2seconds);//2秒
		radio5Seconds=(RadioButton)findViewById(R.id.rb_setting_double_screen_5seconds);//5秒
		radio10Seconds=(RadioButton)findViewById(R.id.rb_setting_double_screen_10seconds);//10秒
		radio15Seconds=(RadioButton)findViewById(R.id.rb_setting_double_screen_15seconds);//15秒
		picturePathText=(TextView)findViewById(R.id.tv_setting_picture_path);//广告图片路径
		clearPicturePathIcon=(ImageView)findViewById(R.id.iv_setting_clear_picture_path);//清空广告图片路径
		choosePictureText=(TextView)findViewById(R.id.tv_setting_picture_choice);//选择广告图片
		voicePathText=(TextView)findViewById(R.id.tv_setting_voice_path);//录音路径
		clearVoicePathIcon=(ImageView)findViewById(R.id.iv_setting_clear_voice_path);//清空录音路径
		chooseVoiceText=(TextView)findViewById(R.id.tv_setting_voice_choice);//选择录音
		videoLayout=(LinearLayout)findViewById(R.id.ll_setting_double_screen_video);//视频设置面板
		videoPathText=(TextView)findViewById(R.id.tv_setting_video_path);//视频路径
		clearVideoPathIcon=(ImageView)findViewById(R.id.iv_setting_clear_video_path);//清空视频路径
		chooseVideoText=(TextView)findViewById(R.id.tv_setting_video_choice);//选择视频
		
		// Only an exact "Y" enables the display. The dependent controls are set before the switch
		// gets its state and listener, so they match the stored flag without any listener event.
		boolean doubleOn="Y".equals(PosDatabase.getSysParm("isOpenDoubleScreen","N"));
		setDoubleScreenEnabled(doubleOn);
		doubleScreenSwitch.setChecked(doubleOn);//是否启用广告页
		doubleScreenSwitch.setOnCheckedChangeListener(new DoubleScreenCheckListener(this));
		// isShowSaleInfo defaults to false, and advertise defaults to an empty string. Both
		// listeners are attached after the stored values are shown.
		boolean isShowSaleInfo=doubleScreenPrefs.getBoolean("isShowSaleInfo", false);		
		showSaleInfoSwitch.setChecked(isShowSaleInfo);
		showSaleInfoSwitch.setOnCheckedChangeListener(new ShowSaleInfoCheckListener(this));
		
		advertiseEdit.setText(doubleScreenPrefs.getString("advertise", ""));
		advertiseEdit.addTextChangedListener(new AdvertiseTextWatcher(this));
		// "photo" and "video" each show one panel. Any other value, including the empty default,
		// leaves both the group and the panels as the layout has them.
		String playContent=doubleScreenPrefs.getString("playContent", "");//播放内容
		if("photo".equals(playContent)){
			playContentGroup.check(R.id.rb_setting_double_screen_choicePicture);
			picturePanelLayout.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.GONE);
		}else if("video".equals(playContent)){
			playContentGroup.check(R.id.rb_setting_double_screen_choiceVideo);
			picturePanelLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
		}
		playContentGroup.setOnCheckedChangeListener(new PlayContentRadioListener(this));
		// 读取保存的设置
		int pictureShowTime=doubleScreenPrefs.getInt("pictureShowTime", 2000);//图片播放时间
		switch(pictureShowTime){
		case 2000:
			pictureShowTimeGroup.check(R.id.rb_setting_double_screen_2seconds);
			break;
		case 5000:
			pictureShowTimeGroup.check(R.id.rb_setting_double_screen_5seconds);
			break;
		case 10000:
			pictureShowTimeGroup.check(R.id.rb_setting_double_screen_10seconds);
			break;
		case 15000:
			pictureShowTimeGroup.check(R.id.rb_setting_double_screen_15seconds);
			break;
		default:
			break;
		}
		pictureShowTimeGroup.setOnCheckedChangeListener(new PictureTimeRadioListener(this));
		
		// Unlike onActivityResult, this list includes every stored path, whether or not the file
		// still exists. The joining rule is the same: each name is followed by '_'.
		StringBuilder sb=new StringBuilder();
		Set<String> photoPaths=doubleScreenPrefs.getStringSet("bannerPhotoPaths", null);
		// 显示已选图片的文件名
		if(photoPaths!=null){
			for(String photoPath:photoPaths){
				photoPath=photoPath.substring(photoPath.lastIndexOf("/")+1, photoPath.length());
				sb.append(new StringBuilder(String.valueOf(photoPath)).append("_").toString());
			}
		}
		picturePathText.setText(sb);//文件名以_分隔
		choosePictureText.setOnClickListener(new ChoosePictureClickListener(this));//选择广告图片
		clearPicturePathIcon.setOnClickListener(new DeleteBannerClickListener(this));//清空广告图片路径
		
		// Voice and video labels are set only when a non-empty path is stored, and only the file
		// name part is shown.
		String voicePath=doubleScreenPrefs.getString("voicePath", null);
		if(!TextUtils.isEmpty(voicePath)){
			voicePath=voicePath.substring(voicePath.lastIndexOf("/")+1, voicePath.length());
			voicePathText.setText(voicePath);
		}
		chooseVoiceText.setOnClickListener(new ChooseAudioClickListener(this));//选择录音
		clearVoicePathIcon.setOnClickListener(new DeleteVoiceClickListener(this));//清空录音路径
		
		String videoPath=doubleScreenPrefs.getString("videoPath", null);
		if(!TextUtils.isEmpty(videoPath)){
			videoPath=videoPath.substring(videoPath.lastIndexOf("/")+1, videoPath.length());
			videoPathText.setText(videoPath);
		}
		chooseVideoText.setOnClickListener(new ChooseVideoClickListener(this));//选择视频
		clearVideoPathIcon.setOnClickListener(new DeleteVideoClickListener(this));//清空视频路径
		
		/*
		 * 初始化"关于"
		 */
		versionNameText=(TextView)findViewById(R.id.textView_setting_about_versionName);//当前显示版本
		helpText=(TextView)findViewById(R.id.textView_setting_about_help);//帮助链接
		feedbackText=(TextView)findViewById(R.id.textView_setting_about_feedback);//意见反馈链接
		aboutVersionLayout=findViewById(R.id.relativeLayout_setting_about_Version);
		newVersionText=(TextView)findViewById(R.id.textView_setting_about_newVersionName);//最新版本号
		// The "latest version" label shows ApplicationExt.appName.
		newVersionText.setText(ApplicationExt.appName);
		PackageInfo packInfo=null;
		try{
			packInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		versionNameText.setText("版本号："+packInfo.versionName);//当前显示版本
		
		//版本号检查
		if(!packInfo.versionName.equals(ApplicationExt.appName)){
			hasNewVersion=true;		
			findViewById(R.id.imageView_setting_about_tips).setVisibility(View.VISIBLE);
		}
		feedbackText.setOnClickListener(new LoginWebClickListener2(this));
		helpText.setOnClickListener(new HelpLinkClickListener(this));
		aboutVersionLayout.setOnClickListener(new VersionCheckClickListener(this));
	}
	
	/**
	 * Builds the managed file chooser for the given dialog id. Icons are keyed "/" and "" for
	 * root, ".." for up, "." for folder and "bmp" for file, and the filter lists only .bmp.
	 * PicturePathCallback receives the same id, so it knows which request opened the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Map<String, Integer> images=new HashMap<String, Integer>();

		images.put("/", R.drawable.folder_root);
		images.put("..", R.drawable.folder_up);
		images.put(".", R.drawable.folder);
		images.put("bmp", R.drawable.file);
		images.put("", R.drawable.folder_root);

		Dialog dialog=FileDialogFactory.showFileDialog(id,this,"打开文件",new PicturePathCallback(SettingActivity.this, id),".bmp;",images);
		dialog.setTitle(dialogTitle);
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		// The BluetoothPrinter exists only if showBluetoothDevices ran, hence the null check.
		if(bluetoothPrinter!=null){
			bluetoothPrinter.stop();
		}
		LogUtil.info("SettingActivity ----> onDestroy ");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// super.onPause runs first, then the settings are saved. That happens on every pause,
		// including a finish from back.
		super.onPause();
		saveSettings();
		LogUtil.info("SettingActivity ----> onPause ");
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Restores the settings whose controls were only bound in onCreate, then attaches their
		// listeners. It runs after onCreate, once the activity has been set up.
		super.onPostCreate(savedInstanceState);
		LogUtil.info("SettingActivity ----> onPostCreate ");
		// Every step shares this one try. An exception, such as a non-numeric PrintHeadLine
		// reaching parseInt in bindLineSeek, is printed to stderr and skips every later step,
		// leaving those controls without stored values or listeners.
		try{
			String headLine=PosDatabase.getSysParm("PrintHeadLine","3");
			String footLine=PosDatabase.getSysParm("PrintFootLine","3");
			
			String headTitle=PosDatabase.getSysParm("PrintHeadTitle", "");//页头标题
			// An empty PrintHeadTitle falls back to BranchName. The watcher is attached after the
			// text is set.
			String headText=TextUtils.isEmpty(headTitle)?PosDatabase.getSysParm("BranchName",""):headTitle;
			headTitleEdit.setText(headText);
			headTitleEdit.addTextChangedListener(new PrintHeadWatcher(this));
			
			/** 绑定空行调节*/
			bindLineSeek(headBlankLineSeek,headBlankLineText,previewHeadBlankLine,"PrintHeadLine",headLine);
			// Built after the header line count is bound, using whatever the database holds at
			// this point.
			String preview=buildPreviewText();
			previewContentText.setText(preview);
			
			bindLineSeek(footBlankLineSeek,footBlankLineText,previewFootBlankLine,"PrintFootLine",footLine);

			String sound=PosDatabase.getSysParm("buttonSound","N");//是否启用按钮提示音
			soundCheck.setChecked(sound.equalsIgnoreCase("Y"));
			
			PosDatabase.getSysParm("deviceType","0");
			
			String autoAdd=PosDatabase.getSysParm("IsAutoBarcode","N");
			autoAddCheck.setChecked(autoAdd.equalsIgnoreCase("Y"));
			// "2", in any case, selects two rows, and any other value selects three.
			String showRow=PosDatabase.getSysParm("showRow","2");//默认显示2行数据
			if(showRow.equalsIgnoreCase("2")){
				showTwoRowRadio.setChecked(true);
			}else{
				showTriRowRadio.setChecked(true);
			}
			deviceTypeGroup.setOnCheckedChangeListener(new DeviceTypeRadioListener(this));
			showRowGroup.setOnCheckedChangeListener(new ShowRowChangeListener(this));
			autoAddCheck.setOnCheckedChangeListener(new  AutoAddGoodsSwitchListener(this));
			soundCheck.setOnCheckedChangeListener(new ButtonSoundSwitchListener(this));//按钮提示音设置
			
			CheckBox showGuideText=(CheckBox)findViewById(R.id.settingUgaShowEnabled);//新手引导
			// Checked means the guide will show, the inverse of isGuideHiddenNextTime.
			showGuideText.setChecked(!((ApplicationExt)getApplication()).isGuideHiddenNextTime());
			showGuideText.setOnCheckedChangeListener(new SharedPrefSwitchListener(this));
						
			MyRadioGroup rgPay=(MyRadioGroup)findViewById(R.id.myRadio_pay);//买单收款方式
			// Only an exact "quick" selects quick pay; anything else, including the default
			// "classics", selects the classic mode.
			String payChoice=PosDatabase.getSysParm("pay_choice", "classics");
			if("quick".equals(payChoice))
				((RadioButton)findViewById(R.id.rb_quick_pay)).setChecked(true);//快捷方式
			else 
				((RadioButton)findViewById(R.id.rb_classics_pay)).setChecked(true);//经典方式
			rgPay.setOnCheckedChangeListener(new PayChoiceListener(this));
			
			MyRadioGroup rgItem=(MyRadioGroup)findViewById(R.id.rg_item_lable);//商品显示方式
			String itemTag=PosDatabase.getSysParm("item_lable","pic");
			if("pic".equals(itemTag)){
				((RadioButton)findViewById(R.id.rb_item_lable_pic)).setChecked(true);
			}else{
				((RadioButton)findViewById(R.id.rb_item_lable_char)).setChecked(true);
			}
	
			rgItem.setOnCheckedChangeListener(new ItemLabelListener(this));
			
			MyRadioGroup rgOpen=(MyRadioGroup)findViewById(R.id.myRadio_open);//默认开台模式设置
			// Only "1" selects direct open. The default "2", like any other value, selects the
			// classic style.
			String tableOpenSetting=PosDatabase.getSysParm("open_style","2");//开台方式
			if("1".equals(tableOpenSetting))
				((RadioButton)findViewById(R.id.rb_open_direct)).setChecked(true);
			else
				((RadioButton)findViewById(R.id.rb_open_classics)).setChecked(true);
			rgOpen.setOnCheckedChangeListener(new OpenStyleListener(this));
			
			/**
			 * 厨房打印机设置
			 */
			kitchenPrinterType=CommonUtils.parseIntSafe(PosDatabase.getSysParm("kPrinterType","0"));
			LogUtil.info("打印类型---> "+printerType);
			// A stored 0, the default, checks the no-port radio, and 1 checks the IP radio. Other
			// values leave the group unchecked and the field unchanged. KitchenPortListener was
			// attached in initKitchenViews, so these check calls reach it.
			switch(kitchenPrinterType){
			case 0:
				kitchenBillPortGroup.check(R.id.rb__kitchen_bill_port_no);
				break;
			case 1:
				kitchenBillPortGroup.check(R.id.rb__kitchen_bill_port_ip);
				break;
			default:
				break;
			}
			
			// All five kitchen test views share the one PrintTestClickListener created with the
			// activity. It receives the clicked view as its argument.
			printTest3View.setOnClickListener(new GuardedClickListener(this));//票据打印测试
			kPrintTest1View.setOnClickListener(buttonClickListener);
			kPrintTest2View.setOnClickListener(buttonClickListener);
			kPrintTest3View.setOnClickListener(buttonClickListener);
			kPrintTest4View.setOnClickListener(buttonClickListener);
			kPrintTotalTestView.setOnClickListener(buttonClickListener);//厨房总单打印测试
		}catch(Exception ex){
			System.err.println(ex);
		}
	}
	
	@Override
	protected void onStop() {
		// Only logs. Settings are saved earlier, in onPause.
		super.onStop();
		LogUtil.info("SettingActivity ----> onStop ");
	}
}
