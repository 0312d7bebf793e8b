package com.taltetro.cloud.pos;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.PosDatabase;

/**
 * The process's application object. Holds the logged-in session (filled by the login) and the
 * flags the screens share; onCreate hands itself to both databases and starts the image loader.
 * Several names do not tell what they hold: lastSyncTime is the tenant id, lastUpdateTime the
 * branch id, screenWidth the operator's PosGrant mask, reserved the discount limit and isUpdating
 * whether the operator is a cashier.
 */
public class ApplicationExt extends Application {
	/** Name of the shared preferences; also the extra key that tells UserGuidingActivity what to show. */
	public static final String SETTINGS_PREFS = "com.taltetro.cloud.pos.SETTINGS";
	public static final String UGA_NOT_SHOW_NEXT_TIME_KEY = SETTINGS_PREFS + "_UGA_NOT_SHOW_NEXT_TIME";

	/** Network reachable; follows NetworkStatusReceiver's "net_work_status_action". */
	public static boolean isDebugMode = false;
	/** An online commit is in progress. */
	public static boolean isReady = false;
	/** 1 forces the USB printer of Posin machines. */
	public static int posinFlag = 0;
	public static DisplayMetrics displayMetrics;
	public static Context appContext;
	/** Newest version name the version check found. */
	public static String appName = "";

	/** TenantId. */
	public long lastSyncTime = 0;
	/** BranchId. */
	public long lastUpdateTime = 0;
	/** Operator code. */
	public String username = "";
	/** Operator's PosGrant mask. */
	public int screenWidth = 0;
	public int screenHeight = 0;
	/** Operator's discount limit. */
	public short reserved = 0;
	/** Operator is a cashier. */
	public boolean isUpdating = false;
	/** Tenant API base URL, from the shakehands HostName. */
	public String serverUrl = "";
	public String password = "";
	public String token = "";
	public boolean taxIncluded = false;
	public boolean printSettings = false;
	public int rights = 0;
	public String rightInfo = "";
	public String rightsText = "";
	public double minDiscountRate = 0;
	/** Whether the operator may give change (IsAllowChange), and the most change (MaxChangeAmount). */
	public boolean isEnabled = false;
	public double progressPercent = 0;
	/** Screen diagonal in inches; the settlement's quick-cash keys show from 6 on. */
	public double screenSize = 0;
	/** Row limit of the item queries; -1 is no limit. */
	public int imageSize = -1;
	public String sessionFlag = "";
	public boolean isShowGuide = false;
	public boolean combinedCounts = false;
	public String operatorCode = "";
	public String operatorName = "";
	public BroadcastReceiver configReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		displayMetrics = getResources().getDisplayMetrics();
		screenSize = Math.hypot(displayMetrics.widthPixels / displayMetrics.xdpi, displayMetrics.heightPixels / displayMetrics.ydpi);
		PosDatabase.setApp(this);
		NotNetDao.setApp(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		isDebugMode = info != null && info.isAvailable() && info.isConnected();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				isDebugMode = intent.getBooleanExtra("flag", false);
			}
		}, new IntentFilter("net_work_status_action"));

		new Handler().post(new RegisterConfigReceiverTask(this));
	}

	/** The user guide's "do not show next time" box was ticked. */
	public boolean isGuideHiddenNextTime() {
		return getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE)
				.getBoolean(UGA_NOT_SHOW_NEXT_TIME_KEY, false);
	}
}
