/*
 * Starts the application as the manifest declares it and checks its global state: the static
 * context and metrics, the config receiver, the image loader, and both SQLite databases. A second
 * test sends connectivity broadcasts and checks that the static isDebugMode flag follows the
 * network state.
 */
package com.taltetro.cloud.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.model.NotNetDao;
import com.taltetro.cloud.pos.model.PosDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Process start from the manifest, and the network flag. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationExtTest {

	private static String tables(ApplicationExt app, String file) {
		// Opens the database read-only so the check does not change it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Returns one row whose value is every table name joined by commas, so a single contains()
		// check finds a table.
		Cursor c = db.rawQuery("select group_concat(name) from sqlite_master where type = 'table'", null);
		// The cursor starts before the first row, so it must be moved before getString.
		c.moveToNext();
		String names = c.getString(0);
		c.close();
		db.close();
		return names;
	}

	@Test
	public void startsAndOpensBothDatabases() {
		ApplicationExt app = (ApplicationExt) RuntimeEnvironment.getApplication();
		// Runs the work posted to the main looper during start-up, so the fields checked below are
		// already set.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ApplicationExt.appContext);
		assertNotNull(ApplicationExt.displayMetrics);
		assertNotNull(app.configReceiver);
		assertTrue(ImageLoader.getInstance().isInited());

		// With no login yet, ClientCode is absent and the default "none" comes back.
		assertEquals("none", PosDatabase.getSysParm("ClientCode", "none"));
		assertFalse(NotNetDao.hasUndoneBill());
		assertTrue(tables(app, "cloudRpos.db").contains("BillInfo"));
		assertTrue(tables(app, "notnetcloudRpos.db").contains("NotNetBill"));
	}

	@Test
	public void networkFlagFollowsConnectivityBroadcast() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, so the looper is idled before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ApplicationExt.isDebugMode);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A connected Wi-Fi network sets isDebugMode to true, and a disconnected one set it to
		// false.
		assertTrue(ApplicationExt.isDebugMode);
	}
}
