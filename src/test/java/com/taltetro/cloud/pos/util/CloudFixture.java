package com.taltetro.cloud.pos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import static org.robolectric.Shadows.shadowOf;

import cloud.standin.CloudServer;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.print.NetPrinter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test support, a rule around each test: the cloud stand-in on a free loopback port with the
 * PlatformUrl setting pointed at it, a main-looper handler that keeps what it is sent, the
 * shakehands and login as NetSyncThread sends them (its own are private to its offline upload),
 * the bill query, the screens the test opens, and the waits: the main looper and its clock run on
 * as time passes for a user who waits.
 */
public final class CloudFixture extends ExternalResource {
	public final ApplicationExt app = (ApplicationExt) RuntimeEnvironment.getApplication();
	public CloudServer server;
	/** what and obj of every message the handler got, in order. */
	public final List<Object[]> messages = new ArrayList<Object[]>();
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(new Object[]{msg.what, msg.obj});
		}
	};
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private final List<NetPrinter> printers = new ArrayList<NetPrinter>();

	/** Each test starts as the app does: no earlier test's upload running, no tap remembered. */
	@Override
	protected void before() throws Throwable {
		stopSyncThreads();
		resetTapGuard();
		server = CloudServer.start(0);
		setPlatformUrl(server.getBaseUrl());
	}

	/** Opens the screen as the intent starts it (null: its own class's intent); it is closed after the test. */
	public <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen;
	}

	public <T extends Activity> T open(Class<T> type) {
		return start(type, null).get();
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		return start(type, intent).get();
	}

	/** A network printer on a loopback port, closed after the test. */
	public NetPrinter netPrinter() throws IOException {
		NetPrinter printer = new NetPrinter();
		printers.add(printer);
		return printer;
	}

	/** Closes the screens the test opened, the newest first, so that none works on in a later test, its printers, and stops the stand-in. */
	@Override
	protected void after() {
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).get().isDestroyed())
				screens.get(i).pause().stop().destroy();
		try {
			awaitSyncEnded();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		for (NetPrinter printer : printers)
			try {
				printer.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		server.stop();
	}

	/** Stops the offline upload of sale screens that earlier tests left open: it would post this test's bills to their stand-ins. */
	static void stopSyncThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof NetSyncThread)
				((NetSyncThread) t).shutDown();
	}

	/**
	 * Waits for the threads with which closed sale screens sync (the offline upload, the LAN
	 * client's registration and polling) to end at their next turn: they post their replies to the
	 * main looper, which the next test runs, and the handlers store what they get.
	 */
	public static void awaitSyncEnded() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof NetSyncThread || t instanceof OneShotSyncThread || t instanceof OrderFetchThread
					|| t instanceof OrderSyncThread || t instanceof TableSyncThread || t instanceof PollingSyncThread) {
				t.join(10000);
				if (t.isAlive())
					throw new AssertionError(t.getClass().getSimpleName() + " goes on after its screen closed");
			}
	}

	/** Forgets the last tap: ClickGuard keeps it (and a tap still in progress) across tests, while each test's clock and looper start anew. */
	public static void resetTapGuard() throws Exception {
		java.lang.reflect.Field lastTap = ClickGuard.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, 0);
		java.lang.reflect.Field inClick = ClickGuard.class.getDeclaredField("inClick");
		inClick.setAccessible(true);
		inClick.setBoolean(null, false);
		ClickGuard.release();
	}

	/** Logs operator 1001 (every right) in, as the login leaves the app, but keeps none of the tenant's SysParms. */
	public void logInAsManager() throws Exception {
		if (login("demo", "1001", "123456") == null)
			throw new AssertionError("login refused");
		app.username = "1001";
		app.screenWidth = 2047;
	}

	/** Logs operator 1001 in and downloads the master data, as the login leaves the app. */
	public void logInAsManagerWithItems() throws Exception {
		logInAsManager();
		new CloudDataDownloader(app, handler).startDownload();
		if ((Integer) awaitResult()[0] != 0)
			throw new AssertionError("download failed");
	}

	void setPlatformUrl(String url) {
		app.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
				.putString("PlatformUrl", url).commit();
	}

	/** Lets the clock pass ClickGuard's 800 ms since the last tap, as a user's next tap does. */
	public static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper, its clock too, until the condition gives a value other than null or false (30 s at most). */
	public static <T> T await(Callable<T> condition) throws Exception {
		return await(30000, condition);
	}

	public static <T> T await(long millis, Callable<T> condition) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper until an alert other than a progress dialog and other than the given one shows. */
	public static AlertDialog awaitAlert(AlertDialog shown) throws Exception {
		return await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				|| ShadowAlertDialog.getLatestAlertDialog() == shown ? null : ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Runs the main looper until the activity starts one with the given action. */
	public static Intent awaitStarted(Activity activity, String action) throws Exception {
		return await(() -> {
			Intent started = shadowOf(activity).getNextStartedActivity();
			return started != null && action.equals(started.getAction()) ? started : null;
		});
	}

	/** The next activity of the given class that the activity started, skipping others; null when there is none. */
	public static Intent started(Activity activity, Class<?> type) {
		Intent intent;
		do {
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** Runs the main looper until the handler has a message other than progress (what=2). */
	public Object[] awaitResult() throws Exception {
		return await(60000, () -> {
			for (Object[] m : messages)
				if ((Integer) m[0] != 2)
					return m;
			return null;
		});
	}

	/** The bill as the stand-in keeps it (api/clientbill/query), or null when it has none. */
	public JSONObject cloudBill(String billNo) throws Exception {
		JSONObject req = HttpApi.buildCommonParams();
		req.put("BillNo", billNo);
		JSONObject ret = HttpApi.requestWithTenant(app, "api/clientbill/query", req, handler);
		return ret == null ? null : ret.getJSONObject("Bill");
	}

	JSONObject shakehands(String tenant, String account) throws Exception {
		CloudUtil cloudUtil = new CloudUtil();
		JSONObject req = new JSONObject();
		req.put("AppName", cloudUtil.AppName());
		req.put("PKV", cloudUtil.PKV());
		req.put("TenantCode", cloudUtil.Encrypt(tenant + "\t" + account));
		JSONObject ret = HttpApi.requestApi(app, "platform/api/clientsystem/shakehands", req, handler);
		if (ret != null) {
			app.serverUrl = "http://" + ret.getString("HostName") + "/";
			cloudUtil.SetShakehands(ret.getString("Shakehands"));
		}
		return ret;
	}

	public JSONObject login(String tenant, String operatorCode, String password) throws Exception {
		JSONObject shake = shakehands(tenant, operatorCode);
		CloudUtil cloudUtil = new CloudUtil();
		JSONObject req = new JSONObject();
		req.put("AppName", cloudUtil.AppName());
		req.put("PKV", cloudUtil.PKV());
		req.put("SessionKey", cloudUtil.RequestShakehands());
		req.put("TenantCode", cloudUtil.RequestTenantCode());
		req.put("OperatorCode", cloudUtil.Encrypt("Y" + shake.getString("HexOperatorId")));
		req.put("Password", cloudUtil.Encrypt(password));
		JSONObject ret = HttpApi.requestWithTenant(app, "api/clientaccount/login", req, handler);
		if (ret != null) {
			cloudUtil.SetUserKey(ret.getString("TenantKey"));
			cloudUtil.SetCheckCode(ret.getString("LoginCode"));
			app.lastSyncTime = ret.getLong("TenantId");
			app.lastUpdateTime = ret.getLong("BranchId");
			app.isEnabled = "Y".equalsIgnoreCase(ret.optString("IsAllowChange"));
			app.progressPercent = ret.optDouble("MaxChangeAmount", 0);
		}
		return ret;
	}
}
