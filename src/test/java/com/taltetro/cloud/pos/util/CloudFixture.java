package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import static org.robolectric.Shadows.shadowOf;

import cloud.standin.CloudServer;

import com.taltetro.cloud.pos.ApplicationExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the cloud stand-in on a free loopback port with the PlatformUrl setting pointed at
 * it, a main-looper handler that keeps what it is sent, and the shakehands and login as
 * NetSyncThread sends them (its own are private to its offline upload).
 */
public final class CloudFixture {
	public final ApplicationExt app = (ApplicationExt) RuntimeEnvironment.getApplication();
	public final CloudServer server;
	/** what and obj of every message the handler got, in order. */
	public final List<Object[]> messages = new ArrayList<Object[]>();
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(new Object[]{msg.what, msg.obj});
		}
	};

	public CloudFixture() throws Exception {
		stopSyncThreads();
		server = CloudServer.start(0);
		setPlatformUrl(server.getBaseUrl());
	}

	/** Stops the offline upload of earlier tests' sale screens, which most tests leave open: it would post this test's bills to their stand-ins. */
	static void stopSyncThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof NetSyncThread)
				((NetSyncThread) t).shutDown();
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

	/** Logs operator 1001 (every right) in and downloads the master data, as the login leaves the app. */
	public void logInAsManagerWithItems() throws Exception {
		if (login("demo", "1001", "123456") == null)
			throw new AssertionError("login refused");
		new CloudDataDownloader(app, handler).startDownload();
		if ((Integer) awaitResult()[0] != 0)
			throw new AssertionError("download failed");
		app.username = "1001";
		app.screenWidth = 2047;
	}

	void setPlatformUrl(String url) {
		app.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
				.putString("PlatformUrl", url).commit();
	}

	/** Runs the main looper until the handler has a message other than progress (what=2). */
	public Object[] awaitResult() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Object[] m : messages)
				if ((Integer) m[0] != 2)
					return m;
		}
		throw new AssertionError("no reply");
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
		}
		return ret;
	}
}
